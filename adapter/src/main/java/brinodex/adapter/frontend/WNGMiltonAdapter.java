package brinodex.adapter.frontend;

import com.bradmcevoy.http.ResourceFactory;

import org.apache.camel.Exchange;

/**
 * Called during processing for a certain location, the
 * WNGMiltonAdapter provides specific frontend-functionality
 * for the current WiS resource.
 */
public interface WNGMiltonAdapter extends WNGAdapter {

  /**
   * Get the {@link ResourceFactory} object that finally
   * processes the current request.
   * 
   * @param exchange the Camel Exchange object currently processed
   * @return the factory to create the Milton WebDAV resources
   * @throws Exception
   */
  public ResourceFactory getResourceFactory(Exchange exchange) throws Exception;
  
}
