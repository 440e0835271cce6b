package brinodex.adapter.frontend;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;

/**
 * The <code>MainResourceFactory</code> returns the root resource
 * that lists all WiS NetGRID data sources.
 */
public class MainResourceFactory implements ResourceFactory {
  private final String context;
  
  /**
   * Creates a new factory that creates a root resource
   * for a request directed to a given context path
   * under the web server.
   * 
   * @param context
   *          the context path
   */
  public MainResourceFactory(String context) {
    this.context = context;
  }

  @Override
  public Resource getResource(String host, String path) {
    try {
      return new MainFolderResource(context);
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
}
