/*
 * Describes a folder to the WebDAV layer using only the name, dates and content type passed to its
 * constructor, with no connection to the data grid behind it. Every caller is accepted by both
 * authenticate and authorise. The folder reports no length, writes no content and exposes no
 * children, so a listing shows it as an empty, read-only entry.
 */
package brinodex.adapter.connectors.irods;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.PropFindableResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * This class represents a folder that is returned by search query.
 * Since this folder is not authorised for the user to have access to this file.
 * Therefore, only the basic information of the folder is offered by WInteGrate in order to be shown to the users.
 * 
 */
public class IRODSHelperFolderResource implements PropFindableResource, GetableResource, CollectionResource {

  /**
   * Set once in the constructor and never changed; any of them may be null, and each getter
   * returns it as given.
   */
  private final String name;
  private final Date modified;
  private final Date create;
  private final String contentType;
  
  public IRODSHelperFolderResource(String name, Date modified, Date create, String contentType) {
    this.name = name;
    this.modified = modified;
    this.create = create;
    this.contentType = contentType;
  }
  
  /**
   * Any user and password, including null, yields Boolean.TRUE, so authentication never fails
   * here.
   */
  @Override
  public Object authenticate(String user, String password) {
    return Boolean.TRUE;
  }

  /**
   * Grants every request method, not only reads.
   */
  @Override
  public boolean authorise(Request request, Request.Method method, Auth auth) {
    return true;
  }

  @Override
  public String checkRedirect(Request request) {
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

  /**
   * A folder has no byte content, so no length is reported.
   */
  @Override
  public Long getContentLength() {
    return null;
  }

  @Override
  public String getContentType(String accepts) {
    return this.contentType;
  }

  @Override
  public Long getMaxAgeSeconds(Auth auth) {
    return null;
  }

  /**
   * Writes nothing to out, so a GET returns an empty body.
   */
  @Override
  public void sendContent(OutputStream out, Range range, Map<String, String> params,
      String requestedContentType) throws IOException, NotAuthorizedException, BadRequestException {
  }

  /**
   * Returns null for every name, so no path beneath this folder resolves through it.
   */
  @Override
  public Resource child(String childName) {    
    return null;
  }

  /**
   * Returns null rather than an empty list, so callers must check for null before iterating.
   */
  @Override
  public List<? extends Resource> getChildren() {
    return null;
  }

}
