package brinodex.adapter.frontend;

import javax.servlet.http.HttpServletResponse;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

import brinodex.adapter.core.Constants;

/**
 * During processing, exceptions are caught and further
 * processed by the WNGExceptionProcessor.
 * <p>
 * The type of exception determines the HTTP error code
 * to be returned to the client calling the WiS NetGRID adapter.
 */
public class WNGExceptionProcessor implements Processor, Constants {
  
  @Override
  public void process(Exchange exchange) throws Exception {
    WNGHttpServletResponse response = exchange.getProperty(SERVLET_RESPONSE, WNGHttpServletResponse.class);
    Exception e = exchange.getProperty(Exchange.EXCEPTION_CAUGHT, Exception.class);
    
    // the type of processing (and the resulting error code) depends on the class of exception
    if (e instanceof WNGRouteException) {
      response.sendError(((WNGRouteException) e).getStatusCode(), ((WNGRouteException) e).toString());
    } else {
      response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
    }
  }

}
