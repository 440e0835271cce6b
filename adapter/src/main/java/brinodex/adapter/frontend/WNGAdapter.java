package brinodex.adapter.frontend;

import org.apache.camel.Exchange;

/**
 * Called during processing for a certain location, the
 * WNGAdapter provides specific frontend-functionality
 * for the current WiS resource.
 */
public interface WNGAdapter {
  
  /**
   * Get the credentials that are necessary to identify
   * the current user for a certain location.
   * 
   * @param exchange
   *        the Camel Exchange object currently processed
   * @return
   *        object representing the credentials to access
   *        resources in a specific location
   * @throws Exception
   */
  public Object getCredentials(Exchange exchange) throws Exception;

}
