package brinodex.adapter.frontend;

import org.apache.camel.Component;
import org.apache.camel.Consumer;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.camel.impl.DefaultEndpoint;

/**
 * Used by Camel as an endpoint to pass WebDAV resources to.
 */
public class MiltonEndpoint extends DefaultEndpoint {

  /**
   * Creates the MiltonEndpoint for a given endpoint URI.
   * 
   * @param endpointUri
   *          the URI that is requested
   * @param component
   *          the component that created this endpoint
   */
  public MiltonEndpoint(String endpointUri, Component component) {
    super(endpointUri, component);
  }

  @Override
  public Consumer createConsumer(Processor processor) throws Exception {
    return null;
  }

  @Override
  public Producer createProducer() throws Exception {
    return new MiltonProducer(this);
  }

  @Override
  public boolean isSingleton() {
    return false;
  }

  @Override
  protected String createEndpointUri() {
    return "milton://general";
  }
}
