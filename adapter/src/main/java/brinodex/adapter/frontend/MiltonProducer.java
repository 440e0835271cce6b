/*
 * Camel producer that hands the current request over to Milton. It reads the ResourceFactory that
 * ResourceFactoryProcessor placed in the message body, gets an HttpManager for it from Config, and
 * wraps the request and response that WNGManager stored as exchange properties. After Milton has
 * run, the response status is copied into a header. If the factory, the request or the response is
 * missing, it throws a WNGRouteException with status 500.
 */
package brinodex.adapter.frontend;

import com.bradmcevoy.http.HttpManager;
import com.bradmcevoy.http.ResourceFactory;
import com.bradmcevoy.http.ServletRequest;
import com.bradmcevoy.http.ServletResponse;

import javax.servlet.http.HttpServletResponse;

import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultProducer;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;

/**
 * The MiltonProducer simply passes a given WebDAV request
 * further to a registered WebDAV interface that processes the request.
 */
public class MiltonProducer extends DefaultProducer implements Constants {
  private static final Logger logger = Logger.getLogger(MiltonProducer.class);
  
  /**
   * Constructor called by Camel.
   * 
   * @param endpoint
   *          WebDAV endpoint identifier that is currently used
   */
  public MiltonProducer(Endpoint endpoint) {
    super(endpoint);
  }
  
  @Override
  public void process(Exchange exchange) throws Exception {
    // check body for content
    ResourceFactory res = exchange.getIn().getBody(ResourceFactory.class);
    // A null or non-convertible body fails this test and ends in the error branch below.
    if (res instanceof ResourceFactory) {
      HttpManager manager = Config.getHttpManager(res);
    
      WNGHttpServletRequest req = exchange.getProperty(SERVLET_REQUEST, WNGHttpServletRequest.class);
      if (req == null) {
        logger.error("No ServletRequest found");
        throw new WNGRouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "MiltonProducer: No ServletRequest found.");   
      }
      WNGHttpServletResponse resp = exchange.getProperty(SERVLET_RESPONSE, WNGHttpServletResponse.class);
      if (resp == null) {
        logger.error("No ServletResponse found");
        throw new WNGRouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "MiltonProducer: No ServletResponse found.");   
      }

      // Milton receives the WNG wrappers, so it sees the request URL as rewritten by
      // PreparationProcessor.
      ServletRequest request = new ServletRequest(req);
      ServletResponse response = new ServletResponse(resp);
    
      manager.process(request, response);
      // The status is read only after process returns. It comes from WNGHttpServletResponse, which
      // records every setStatus and sendError call and stays SC_OK if Milton sets none.
      exchange.getIn().setHeader(SERVLET_RESPONSE_STATUS, resp.getStatus());
    } else {
      logger.error("No ResourceFactory found");
      throw new WNGRouteException(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "MiltonProducer: No ResourceFactory found.");
    }
  }
}
