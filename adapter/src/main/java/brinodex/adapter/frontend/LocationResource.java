/*
 * Describes one configured data source, by name only, as a folder entry in the root listing;
 * MainFolderResource.getChildren creates one per location from the locator. Apart from the name
 * and the content type, every getter shown returns null, and sendContent writes nothing.
 */
package brinodex.adapter.frontend;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.FolderResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The LocationResource class represents a single WiS
 * data source in the listing of all data sources.
 */
public class LocationResource implements FolderResource {

    /**
     * The name of the WiS NetGRID data source.
     * 
     * @see brinodex.adapter.locator.Location
     */
    private final String name;

    /**
     * Constructs a new LocationResource object.
     * 
     * @param name
     *            name of the WiS NetGRID data source.
     */
    public LocationResource(String name) {
        // The name is stored as given, with no null or format check, and it is the only state this
        // resource holds.
        this.name = name;
    }

    /**
     * Returns Boolean.TRUE for any user and password, and authorise below returns true for any
     * request, so this resource adds no access decision of its own.
     */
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
        // This value is the entry's name in the root folder, and it matches the Location name that
        // MainFolderResource uses in its HTML links.
        return name;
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
    public Long getContentLength() {
        return null;
    }

    @Override
    public String getContentType(String string) {
      if (string != null && string.contains("text/html"))
          return "text/html";
      else
          return "text/directory";
    }

    @Override
    public Long getMaxAgeSeconds(Auth auth) {
        return null;
    }

    /**
     * Writes nothing to the stream, so a GET on this entry returns an empty body whatever content
     * type was chosen.
     */
    @Override
    public void sendContent(OutputStream outputStream, Range range, Map<String, String> stringStringMap, String string) throws IOException, NotAuthorizedException, BadRequestException {
    }

    @Override
    public Resource child(String childName) {
        // No child name resolves through this object.
        return null;
    }

    @Override
    public List<? extends Resource> getChildren() {
        // Returns null rather than an empty list, so anything that walks the tree through this
        // entry gets no children list.
        return null;
    }

    @Override
    public CollectionResource createCollection(String newName) throws NotAuthorizedException, ConflictException, BadRequestException {
        throw new IllegalStateException("not implemented.");
    }

    @Override
    public Resource createNew(String newName, InputStream inputStream, Long length, String contentType) throws IOException, ConflictException, NotAuthorizedException, BadRequestException {
        throw new IllegalStateException("not implemented.");
    }

    @Override
    public void copyTo(CollectionResource toCollection, String name) throws NotAuthorizedException, BadRequestException, ConflictException {
        throw new IllegalStateException("not implemented.");
    }

    @Override
    public void delete() throws NotAuthorizedException, ConflictException, BadRequestException {
        throw new IllegalStateException("not implemented.");
    }

    @Override
    public void moveTo(CollectionResource dest, String name) throws ConflictException, NotAuthorizedException, BadRequestException {
        throw new IllegalStateException("not implemented.");
    }

    @Override
    public Date getCreateDate() {
        return null;
    }
}
