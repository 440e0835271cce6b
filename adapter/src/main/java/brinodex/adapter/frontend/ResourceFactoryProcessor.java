/*
 * Chooses the resource factory for the request and puts it in the message body, where
 * MiltonProducer picks it up. If the MAIN_FOLDER header set by PreparationProcessor is true, the
 * root gets a MainResourceFactory for the request context. Any other path uses the factory
 * provided by the adapter of the Location header.
 */
package brinodex.adapter.frontend;

import com.bradmcevoy.http.ResourceFactory;

import javax.servlet.http.HttpServletResponse;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;

import brinodex.adapter.core.Constants;
import brinodex.adapter.locator.Location;

/**
 * Create a {@link ResourceFactory} object that finally
 * processes the current request.
 */
public class ResourceFactoryProcessor implements Processor, Constants {

  @Override
  public void process(Exchange exchange) throws Exception {
    // Checks for presence first, so a missing header produces a clear 500 instead of failing in
    // the boolean conversion below.
    if (exchange.getIn().getHeader(MAIN_FOLDER) == null) {
      throw new WNGRouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Header <main.folder> not set.");

    } else if (exchange.getIn().getHeader(MAIN_FOLDER, boolean.class)) {
      // create resource for "/"
      String context = exchange.getIn().getHeader(REQUEST_CONTEXT, String.class);
      if (context == null) {
        throw new WNGRouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No context found.");
      }
      exchange.getIn().setBody(new MainResourceFactory(context));

    } else if (!exchange.getIn().getHeader(MAIN_FOLDER, boolean.class)) {
      // create resource for all other paths
      Location l = exchange.getIn().getHeader(LOCATION, Location.class);

      if (l == null) {
        throw new WNGRouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No location found.");
      }

      // receive the associated adapter
      ResourceFactory factory = null;

      WNGAdapter adapter = l.getAdapter();

      // An adapter that implements only WNGAdapter provides no factory, so the request ends in the
      // 500 below.
      if (adapter instanceof WNGMiltonAdapter) {
        factory = ((WNGMiltonAdapter) adapter).getResourceFactory(exchange);
      }

      if (factory == null) {
        throw new WNGRouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "No Milton WebDAV resource factory found.");
      }
      
      exchange.getIn().setBody(factory);
    }
  }
}
