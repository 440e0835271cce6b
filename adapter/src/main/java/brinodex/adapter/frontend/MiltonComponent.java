package brinodex.adapter.frontend;

import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.impl.DefaultComponent;

/**
 * Camel uses the MiltonComponent to create the endpoints
 * that WebDAV requests are passed to during processing.
 */
public class MiltonComponent extends DefaultComponent {

  @Override
  protected Endpoint createEndpoint(String uri, String remaining, Map<String, Object> parameters) throws Exception {
    Endpoint endpoint = new MiltonEndpoint(uri, this);
    setProperties(endpoint, parameters);
    return endpoint;
  }

}
