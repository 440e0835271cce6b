package brinodex.adapter.connectors.irods;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.PropFindableResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

/**
 * This class represents a file that is contained in a folder that is returned by search query.
 * Since this file is contained in a folder, it is not authorised for the user to have access to this file.
 * Therefore, only the basic information of the file is offered by WInteGrate in order to be shown to the users.
 * 
 */
public class IRODSHelperFileResource implements PropFindableResource, GetableResource {
  
  /**
   * Each field is set once in the constructor and returned unchanged by its getter. Nothing here
   * is read from the data grid.
   */
  private final String name;
  private final Date modified;
  private final Date create;
  private final Long contentLength;
  private final String contentType;
  
  public IRODSHelperFileResource(String name, Date modified, Date create, Long contentLength, String contentType) {
    this.name = name;
    this.modified = modified;
    this.create = create;
    this.contentLength = contentLength;
    this.contentType = contentType;
  }

  @Override
  public Object authenticate(String user, String password) {
    // We don't need to authenticate the request in order to have access to this resource
    return Boolean.TRUE;
  }

  @Override
  public boolean authorise(Request request, Request.Method method, Auth auth) {
    // Every user and request is "authorised" to have access to this resource 
    return true;
  }

  @Override
  public String checkRedirect(Request request) {   
    // Null means no redirect, so this resource answers the request itself.
    return null;
  }

  @Override
  public Date getModifiedDate() {
    return this.modified;
  }

  @Override
  public String getName() {
    return this.name;
  }

  @Override
  public String getRealm() {
    return null;
  }

  @Override
  public String getUniqueId() {
    return null;
  }

  @Override
  public Date getCreateDate() {
    return this.create;
  }

  @Override
  public Long getContentLength() {
    // The length is reported as given to the constructor, even though sendContent writes no bytes.
    return this.contentLength;
  }

  @Override
  public String getContentType(String accepts) {
    return this.contentType;
  }

  @Override
  public Long getMaxAgeSeconds(Auth auth) {
    // Null gives no caching lifetime for this resource.
    return null;
  }

  /**
   * Writes nothing to the stream, so a GET of this resource returns an empty body. Only the listed
   * properties are offered.
   */
  @Override
  public void sendContent(OutputStream out, Range range, Map<String, String> params,
      String requestedContentType) throws IOException, NotAuthorizedException, BadRequestException {
  }

  
}
