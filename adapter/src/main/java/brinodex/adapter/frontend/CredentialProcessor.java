package brinodex.adapter.frontend;

import javax.servlet.http.HttpServletResponse;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

import brinodex.adapter.core.Constants;
import brinodex.adapter.locator.Location;

/**
 * This Processor retrieves the credentials for the
 * current request from the adapter of the current location.
 * <p>
 * If the adapter provides credentials, they are set as a header.
 */
public class CredentialProcessor implements Processor, Constants {

  @Override
  public void process(Exchange exchange) throws Exception {

    // receive the previously set location
    Location l = exchange.getIn().getHeader(LOCATION, Location.class);

    if (l == null) {
      throw new WNGRouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No location found.");
    }

    // retrieve the credentials
    Object credentials = l.getAdapter().getCredentials(exchange);

    if (credentials != null) {
      exchange.getIn().setHeader(CREDENTIALS, credentials);
    }
  }
}
