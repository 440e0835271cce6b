/*
 * Request wrapper that copies the URI and URL when it is created, so later stages can replace them
 * without touching the underlying request. It also carries a base path, which stays null until
 * setBasePath is called; PreparationProcessor calls it only for paths below a data source.
 */
package brinodex.adapter.frontend;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * The class <code>WNGHttpServletRequest</code> defines a
 * HttpServletRequest used during the WiS NetGRID processing.
 */
public class WNGHttpServletRequest extends HttpServletRequestWrapper {
  private String uri;
  private StringBuffer url;
  private String basePath;
  
  public WNGHttpServletRequest(HttpServletRequest request) {
    super(request);
    uri = request.getRequestURI();
    // The StringBuffer reference is kept as returned; setRequestURL replaces the reference rather
    // than editing the buffer.
    url = request.getRequestURL();
  }
  
  public String getRequestURI() {
    return uri;
  }
  
  public StringBuffer getRequestURL() {
    return url;
  }
  
  public void setRequestURI(String uri) {
    this.uri = uri;
  }
  
  public void setRequestURL(StringBuffer url) {
    this.url = url;
  }
  
  public String getBasePath() {
    return basePath;
  }
  
  public void setBasePath(String basePath) {
    this.basePath = basePath;
  }
}
