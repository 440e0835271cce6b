package brinodex.adapter.frontend;

import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.impl.DefaultExchange;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;

/**
 * To start a request, a WNGManager is created.
 * <p>
 * The manager starts the request processing chain
 * by sending the request to the <tt>direct://brinodex</tt> route.
 */
public class WNGManager implements Constants {

  /**
   * Start the processing of a request.
   * 
   * @param reqServlet
   *          HTTP servlet request to be processed
   * @param resServlet
   *          HTTP servlet response the result is written to
   */
  public void process(WNGHttpServletRequest reqServlet, WNGHttpServletResponse resServlet) {
    // Get the producer template
    ProducerTemplate pt = Config.getProducerTemplate();

    // create Exchange object
    Exchange request = new DefaultExchange(Config.getCamelContext());
    request.setProperty(SERVLET_REQUEST, reqServlet);
    request.setProperty(SERVLET_RESPONSE, resServlet);
    
    // start processing
    pt.send("direct://brinodex", request);
  }

}
