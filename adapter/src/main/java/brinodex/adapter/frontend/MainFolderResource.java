/*
 * Builds the root listing of every configured data source, read fresh from Config.getLocator() on
 * each call. getContentType picks JSON or HTML from the client's Accept value, and sendContent
 * hands that choice to generateContent, which renders the whole body in memory before writing it.
 * getChildren lists the same locations as LocationResource entries for Milton. The context given
 * to the constructor is used only to prefix the HTML links, and MainResourceFactory builds a new
 * instance for each request.
 */
package brinodex.adapter.frontend;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.FolderResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.XmlWriter;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONObject;

import brinodex.adapter.core.Config;
import brinodex.adapter.locator.Location;
import brinodex.adapter.locator.Locator;

/**
 * The class <code>MainFolderResource</code> represents a list of
 * all WiS NetGRID data sources.
 */
public class MainFolderResource implements FolderResource {
  private static final Logger logger = Logger.getLogger(MainFolderResource.class);
  /**
   * Path under the web server where the request arrived; generateContent appends "/" to it to form
   * each link prefix.
   */
  private final String context;

  /**
   * Create a resource that represents a list of all WiS
   * NetGRID data sources.
   * 
   * @param context
   *          the path under the web server where the WiS NetGRID was called.
   */
  public MainFolderResource(String context) {
    logger.info("Create MainFolderResource.");
    this.context = context;
  }

  @Override
  public CollectionResource createCollection(String newName) throws NotAuthorizedException, ConflictException {
    throw new IllegalStateException("Not implemented.");
  }

  @Override
  public Long getContentLength() {
    return null;
  }

  @Override
  public String getContentType(String accepts) {
    logger.info("get content type, client accepts: " + accepts);
    // Substring test: an Accept value of "application/json, text/plain" selects JSON, while null
    // or "text/html" selects HTML.
    if (accepts != null && accepts.contains("application/json")) {
      return "application/json";
    } else {
      return "text/html";
    }
  }

  @Override
  public Long getMaxAgeSeconds(Auth auth) {
    return null;
  }

  @Override
  public void sendContent(OutputStream out, Range range, Map<String, String> params, String contentType) throws IOException,
      NotAuthorizedException {
    
    if (logger.isInfoEnabled()) {
      logger.info("Generating content as " + contentType);
    }
    
    // The complete body is built before anything is written, so a failure while building it leaves
    // the stream untouched.
    out.write(generateContent(contentType).toByteArray());
    out.flush();
  }

  protected ByteArrayOutputStream generateContent(String contentType) throws IOException {
    // Exact string match, so only the value returned by getContentType picks JSON; null or any
    // other value falls through to HTML.
    if ("application/json".equals(contentType)) {
      return generateJSONContent();
    } else {
      return generateContent();
    }
  }

  /**
   * Produces one JSON object keyed by location name. For example, a location "alpha" with type "X"
   * and no URL becomes {"alpha":{"type":"X","url":"N/A"}}.
   */
  protected ByteArrayOutputStream generateJSONContent() throws IOException {
    try {
      ByteArrayOutputStream content = new ByteArrayOutputStream();
      JSONObject sites = new JSONObject();

      for (Location loc: Config.getLocator().getLocations()) {
        JSONObject site = new JSONObject();
        String type = loc.getEndpointType();
        // Locations without a type are left out of the JSON entirely, whereas the HTML table still
        // lists them.
        if (type == null) {
          logger.error("Location without a type: " + loc);
          continue;
        }
        site.put("type", type);
        String url = loc.getEndpointURL();
        if (url == null) {
          url = "N/A";
        }
        site.put("url", url);

        // JSONObject.put replaces any earlier value under the same key, so when two locations
        // share a name, the later one is the only one kept.
        sites.put(loc.getName(), site);
      }
      // String.getBytes() with no argument encodes in the platform default charset.
      content.write(sites.toString().getBytes());
      return content;
    } catch (Exception ex) {
      // Every failure, including one thrown by the locator, becomes an IOException, which
      // sendContent passes on to its caller.
      throw new IOException(ex);
    }
  }

  protected ByteArrayOutputStream generateContent() {
    ByteArrayOutputStream content = new ByteArrayOutputStream();
    XmlWriter w = new XmlWriter(content);
    // With the context "/brinodex", a location named "alpha" is linked as "/brinodex/alpha".
    String prefix = context + "/";
    w.open("html");
    w.open("body");
    w.open("h1");
    w.writeText("Configured data sources:");
    w.close("h1");

    w.open("table");
    w.open("tr");
    w.open("td");
    w.writeText("Data source");
    w.close("td");
    w.begin("td").writeText("Type").close();
    w.close("tr");

    for (Location l : Config.getLocator().getLocations()) {
      w.open("tr");

      w.open("td");
      w.begin("a").writeAtt("href", prefix + l.getName()).open().writeText(l.getName()).close();
      w.close("td");
      // Concatenating an empty string turns a null endpoint type into the text "null" instead of
      // failing.
      w.begin("td").open().writeText(l.getEndpointType() + "").close();

      w.close("tr");
    }
    w.close("table");

    w.close("body");
    w.close("html");

    w.flush();
    return content;
  }

  @Override
  public Resource createNew(String newName, InputStream inputStream, Long length, String contentType) throws IOException {
    throw new IllegalStateException("not implemented.");
  }

  @Override
  public void moveTo(CollectionResource dest, String name) throws ConflictException {
    throw new IllegalStateException("not implemented.");
  }

  @Override
  public void delete() {
    throw new IllegalStateException("not implemented.");
  }

  @Override
  public Resource child(String childName) {
    // Names are not resolved here; the entries can only be reached through getChildren.
    return null;
  }

  @Override
  public List<? extends Resource> getChildren() {
    // Builds one LocationResource per location and gives each one only the location's name.
    try {
      List<Resource> children = new ArrayList<Resource>();

      Locator locator = Config.getLocator();

      for (Location l : locator.getLocations()) {
        children.add(new LocationResource(l.getName()));
      }

      return children;
    } catch (Exception ex) {
      logger.error("Error listing available data sources.", ex);
      // On any error the failure is logged and null is returned, so the caller gets no children
      // list rather than an exception.
      return null;
    }
  }

  @Override
  public void copyTo(CollectionResource toCollection, String name) {
    throw new IllegalStateException("not implemented.");
  }

  @Override
  public Date getCreateDate() {
    return null;
  }

  @Override
  public Object authenticate(String user, String password) {
    return Boolean.TRUE;
  }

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
    return null;
  }

  @Override
  public String getName() {
    // The root folder always reports "/" as its name, whatever the context is.
    return "/";
  }

  @Override
  public String getRealm() {
    return null;
  }

  @Override
  public String getUniqueId() {
    return null;
  }
}
