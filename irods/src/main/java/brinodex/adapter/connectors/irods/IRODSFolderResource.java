/*
 * Exposes an iRODS collection as a WebDAV folder that lists and looks up children, creates
 * subfolders and files, copies, moves and deletes itself, renders an HTML listing for GET, and
 * hands custom metadata to IRODSProperty. Every operation goes through the IRODSFileManager for
 * this folder's path and closes it in a finally block, so each call opens its own connection.
 * Child resources get their own manager, built from the same account and the child's path.
 * getChildren reads each entry's dates, size and MIME type up front into helper resources, and
 * generateContent turns these into an HTML table cached for the life of the object.
 */
package brinodex.adapter.connectors.irods;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.CopyableResource;
import com.bradmcevoy.http.DeletableResource;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.MakeCollectionableResource;
import com.bradmcevoy.http.MoveableResource;
import com.bradmcevoy.http.PutableResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.XmlWriter;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;
import com.bradmcevoy.io.StreamUtils;

import edu.sdsc.grid.io.GeneralFile;
import edu.sdsc.grid.io.MetaDataSelect;
import edu.sdsc.grid.io.MetaDataSet;
import edu.sdsc.grid.io.irods.IRODSFile;
import edu.sdsc.grid.io.irods.IRODSFileOutputStream;

import eu.medsea.mimeutil.MimeUtil;
import eu.medsea.mimeutil.TextMimeDetector;
import eu.medsea.util.EncodingGuesser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

import brinodex.adapter.core.milton.WNGAdapterException;
import brinodex.adapter.core.milton.property.WNGPropertyResource;

public class IRODSFolderResource implements CollectionResource,
        CopyableResource, DeletableResource, GetableResource,
        MakeCollectionableResource, MoveableResource,
        WNGPropertyResource, PutableResource {

    private static final Logger logger = Logger.getLogger(IRODSFolderResource.class);
    /**
     * Holds the rendered HTML listing after the first generateContent call and is never cleared.
     * Later GETs on this instance therefore serve the same listing even if the folder has changed.
     */
    private ByteArrayOutputStream cachedContent = null;
    /**
     * Base URL used to build the links in the listing; it is also passed unchanged to every folder
     * resource this one creates.
     */
    private final String url;
    private IRODSFileManager irodsFM;
    private String fileName = null;
    private Date creationDate = null;
    private Date modificationDate = null;
    /**
     * Three selections, named for the attribute, value and units of definable collection metadata,
     * passed to every IRODSProperty built by the property methods below.
     */
    private final MetaDataSelect[] selects = new MetaDataSelect[]{
	MetaDataSet.newSelection("Definable metadata attribute name for collections"),
	MetaDataSet.newSelection("Definable metadata value name for collections"),
	MetaDataSet.newSelection("Definable metadata units name for collections"),};

    IRODSFolderResource(final String url, final IRODSFileManager irodsFM) {
        this.url = url;
        this.irodsFM = irodsFM;
    }

    @Override
    public CollectionResource createCollection(final String nameDir)
            throws WNGAdapterException, NotAuthorizedException,
            BadRequestException, ConflictException {
        try {
            IRODSFile file = irodsFM.getFile();
            // The new directory is addressed as a child of this folder's IRODSFile. If mkdir
            // returns false, a WNGAdapterException is raised; on success a resource with its own
            // manager for the new path is returned.
            IRODSFile fileNew = new IRODSFile(file, nameDir);

            if (!fileNew.mkdir()) {
                logger.error("Folder not created.");
            throw new WNGAdapterException("Unable to create folder");
            }

            return new IRODSFolderResource(url, new IRODSFileManager(
                            irodsFM.getAccount(), fileNew.getPath()));
        } finally {
            // Closes only this folder's connection; the returned resource opens its own connection
            // when it is first used.
            irodsFM.close();
        }
    }

    @Override
    public Resource child(final String childName) {
        try {
            IRODSFile file = irodsFM.getFile();
            
            // Lists the whole collection and scans it linearly. The first entry whose name matches
            // exactly, by case-sensitive String.equals, wins; null is returned when no entry
            // matches.
            GeneralFile[] files = file.listFiles();

            for (GeneralFile fileTemp: files) {
                if (fileTemp.getName().equals(childName)) {
                    // Directories become folder resources and any other entry becomes a file
                    // resource, each built with a new manager for the same account and the entry's
                    // path.
                    if (fileTemp.isDirectory()) {
                        return new IRODSFolderResource(url,
                            new IRODSFileManager(irodsFM.
                                    getAccount(), fileTemp.getPath()));
                    } else {
                        return new IRODSFileResource(new IRODSFileManager(
                            irodsFM.getAccount(), fileTemp.getPath()));
                    }
                }
            }

            return null;
        } finally {
            // Runs after the return value has been computed, so the listing connection is already
            // closed when the caller starts using the child.
            irodsFM.close();
        }
    }

    @Override
    public List<? extends Resource> getChildren() {
	// Same global mime-util setup as in the file resource, needed here because each file child's
	// type is detected from its name below.
	List<String> encodings = new ArrayList<String>();
	encodings.add("UTF-8");
	encodings.add("ISO-8859-1");

	EncodingGuesser.setSupportedEncodings(encodings);
	TextMimeDetector.setPreferredEncodings(new String[] { "UTF-8" });

	MimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.ExtensionMimeDetector");
        List<Resource> children = new ArrayList<Resource>();

        try {
            IRODSFile file = irodsFM.getFile();
            GeneralFile[] files = file.listFiles();
            
            // All values for every entry are read during this loop, while the connection is still
            // open, so that rendering the listing later needs no further iRODS access per child.
            for (GeneralFile fileTemp: files) {
                Resource child;
                
                if (fileTemp.isDirectory()) {
                    // Directories use the collection time attributes. The values are seconds and
                    // are scaled to milliseconds for Date, so 60 becomes 60000.
                    Date creationDateTemp = new Date(
                            Long.parseLong(fileTemp.firstQueryResult(
                            "Directory Time created (Unix Time)")) * 1000);
                    Date modificationDateTemp = new Date(
                            Long.parseLong(fileTemp.firstQueryResult(
                            "Directory Time last modified (Unix Time)")) * 1000);
                    
                    // getContentType(null) has no text/html to match, so folder helpers always get
                    // text/directory.
                    child =  new IRODSHelperFolderResource(fileTemp.getName(),
                            modificationDateTemp, creationDateTemp,
                            getContentType(null));
                } else {
                    // Files use the data-object attributes and also their size, which the listing
                    // shows as the Length [Byte] column.
                    Date creationDateTemp = new Date(
                            Long.parseLong(fileTemp.firstQueryResult(
                            "file creation date")) * 1000);
                    Date modificationDateTemp = new Date(
                            Long.parseLong(fileTemp.firstQueryResult(
                            "file modification date")) * 1000);
                    Long fileLengthTemp = Long.parseLong(fileTemp.
                            firstQueryResult(
                            "file size"));
		    // The type comes from the extension detector registered above, taking the first of the
		    // detected types, just as getContentType does in the file resource.
		    Collection<?> mimetypes = MimeUtil.getMimeTypes(fileTemp.getName());                   
                    child = new IRODSHelperFileResource(fileTemp.getName(),
                            modificationDateTemp, creationDateTemp,
                            fileLengthTemp,
                            MimeUtil.getFirstMimeType(mimetypes.toString())
                            .toString());
                }

                children.add(child);
            }

            return children;
        } catch (IOException ex) {
            logger.error("Error listing directory", ex);
            throw new WNGAdapterException("Unable to get the children of the folder");
        } finally {
            irodsFM.close();
        }
    }

    @Override
    public Object authenticate(final String userName, final String password) {
	// As in the file resource, every user is accepted, every request is authorised and nothing is
	// redirected.
	return Boolean.TRUE;
    }

    @Override
    public boolean authorise(final Request request, final Request.Method method,
                        final Auth auth) {
        return true;
    }

    @Override
    public String checkRedirect(final Request request) {
        return null;
    }

    @Override
    public Date getModifiedDate() {
	// Lazy like the file resource. setValues fills the name and both dates in one connection, so
	// the first of these getters pays for all three.
	if (modificationDate == null) {
	    setValues();
	}

	return modificationDate;
    }

    @Override
    public String getName() {
	if (fileName == null) {
	    setValues();
	}

	return fileName;
    }

    @Override
    public String getRealm() {
        return null;
    }

    @Override
    public String getUniqueId() {
        // TODO find a stable id for entitled resources
        return null;
    }

    @Override
    public Resource createNew(final String newName, final InputStream inputStream,
            final Long length, final String contentType)
            throws WNGAdapterException, IOException,
            NotAuthorizedException, BadRequestException, ConflictException {
        try {
            IRODSFile file = irodsFM.getFile();
            IRODSFile newFile = new IRODSFile(file, newName);
            newFile.createNewFile();
            
            IRODSFileOutputStream io = new IRODSFileOutputStream(newFile);
            
            StreamUtils.readTo(inputStream, io, true, true);

            logger.info("New file created <" + newName + ">");

            return new IRODSFileResource(new IRODSFileManager(
                    irodsFM.getAccount(), newFile.getPath()));
        } catch (IOException e) {
            logger.error("Unable to create the file", e);
            throw new WNGAdapterException("Unable to create the file");
        } finally {
            irodsFM.close();
        }
    }

    @Override
    public void copyTo(final CollectionResource dest,
            final String name) throws WNGAdapterException,
            NotAuthorizedException, BadRequestException, ConflictException {
        try {
            IRODSFile file = irodsFM.getFile();
            IRODSFile fileNew = new IRODSFile(irodsFM.getFileSystem(),
                    ((IRODSFolderResource)dest).getPath(), name);

            file.copyTo(fileNew);
        } catch (IOException e) {
            logger.error("Unable to copy folder", e);
            throw new WNGAdapterException("Unable to copy folder");
        } finally {
            irodsFM.close();
        }
    }

    @Override
    public void delete() throws WNGAdapterException, NotAuthorizedException,
                        BadRequestException, ConflictException {

        try {
            if (!irodsFM.getFile().delete(true)) {
                logger.error("Unable to delete folder");
                throw new WNGAdapterException("Unable to delete folder");
            }
        } finally {
            irodsFM.close();
        }
    }

    @Override
    public Long getContentLength() {
        // The HTML listing is produced only when sendContent runs, so no length can be given in
        // advance.
        return null;
    }

    @Override
    public String getContentType(final String accepts) {
        logger.info("get content type, client accepts: " + accepts);
        if (accepts != null && accepts.contains("text/html")) {
            return "text/html";
        }

        return "text/directory";
    }

    @Override
    public Long getMaxAgeSeconds(final Auth auth) {
        return null;
    }
    
    @Override
    public void sendContent(final OutputStream out, final Range range,
                        final Map<String, String> params, final String contentType)
                        throws IOException, NotAuthorizedException, BadRequestException {
        // Range, params and the requested contentType are ignored; the whole cached listing is
        // written.
        try {
            generateContent();
            out.write(cachedContent.toByteArray());
            out.flush();
        } catch (IOException e) {
            logger.error("Unable to create content", e);
            throw new WNGAdapterException("Unable to create content");
        }
    }
    
    /**
     * Synchronized so that concurrent GETs on one instance build the listing only once. The first
     * caller fills cachedContent and later callers return it unchanged.
     */
    protected synchronized ByteArrayOutputStream generateContent() {
        if (cachedContent != null) {
            return cachedContent;
        }

        cachedContent = new ByteArrayOutputStream();
        XmlWriter w = new XmlWriter(cachedContent);

        // getChildren opens and closes its own connection and returns helpers that already hold
        // every value needed below.
        List<? extends Resource> children = getChildren();

        if (children == null) {
            w.open("html");
            w.open("body");
            w.begin("h1").open().writeText("Internal Error").close();
            w.close("body");
            w.close("html");
            w.flush();

            return cachedContent;
        }
        
        w.open("html");
            w.open("body");
                w.open("h1");
                // getName may run setValues, which opens and closes another connection.
                w.writeText(getName());
                w.close("h1");
                w.open("table");
                    w.open("tr");
                        // Write header
                        w.begin("th").open().writeText("Name").close();
                        w.begin("th").open().writeText(
                                "Length [Byte]").close();
                        w.begin("th").open().writeText("Type").close();
                        w.begin("th").open().writeText(
                                "Modification Date").close();
                        
                    w.close("tr");
                    
                    for (Resource r : children) {
                        // Build link
                        w.open("tr");
                            w.open("td");
                                String childName = r.getName();
                                // Leading slashes are stripped so the join below adds exactly one,
                                // e.g. "/a.txt" becomes "a.txt".
                                while(childName.startsWith("/")) {
                                    childName = childName.substring(1);
                                }
                                
				String childURL = url + "/" + childName;
				// Collapses the doubled slash that appears when url already ends with one:
				// "/dav/home/" + "/" + "a.txt" gives "/dav/home//a.txt", which becomes
				// "/dav/home/a.txt".
				childURL = childURL.replaceAll("//", "/");

                                w.begin("a").writeAtt("href", childURL)
                                        .open().writeText(r.getName()).close();
                            w.close("td");
                            
                            // Write details
                            if (r instanceof IRODSHelperFolderResource) {
				// Folder rows show "-" for length and "dir" for type. getChildren produces only
				// these two helper kinds, so every row gets four cells.
				w.begin("td").open().writeText("-").close();
				w.begin("td").open().writeText("dir").close();
                            } else if (r instanceof IRODSHelperFileResource) {
                                // The length from the file helper is never null here, because
                                // getChildren always supplies a parsed Long.
                                w.begin("td").open().writeText(
                                        ((GetableResource) r).getContentLength()
                                                .toString()).close();
                                w.begin("td").open().writeText(
                                        ((GetableResource) r).getContentType(null)).close();
                            }
                            // Written with Date.toString(); the concatenation with "" yields the
                            // text "null" if a child has no modified date.
                            w.begin("td").open().writeText(
                                    r.getModifiedDate() + "").close();
                        w.close("tr");
                    }
                w.close("table");
            w.close("body");
        w.close("html");
        
        w.flush();

        return cachedContent;
    }
    
    @Override
    public void moveTo(final CollectionResource dest,
                  final String name) throws WNGAdapterException,
            NotAuthorizedException, BadRequestException, ConflictException {
        try {
            IRODSFile file = irodsFM.getFile();
            // Same rules as the file resource's moveTo: dest must be an IRODSFolderResource, the
            // copy happens first, and a failed delete leaves both the copy and the source in
            // place.
            IRODSFile fileNew = new IRODSFile(irodsFM.getFileSystem(),
                    ((IRODSFolderResource) dest).getPath(), name);

            file.copyTo(fileNew);

            if (!file.delete(true)) {
                logger.error("Source folder copied but couldn't deleted");
                throw new WNGAdapterException("Source folder copied but couldn't deleted");            
            }
        } catch (IOException e) {
            // Passing only the exception logs its string form, without the separate message and
            // stack trace used by the other handlers.
            logger.error(e);
            throw new WNGAdapterException("Unable to move the requested folder");
        } finally {
            irodsFM.close();
        }
    }

    @Override
    public Date getCreateDate() {
        if (creationDate == null) {
            setValues();
        }

        return creationDate;
    }

    /**
     * Each property call builds a fresh IRODSProperty over this folder's manager and the
     * collection selections; no property state is kept here.
     */
    public List<String> getAllPropertyNames() throws WNGAdapterException {
	return new IRODSProperty(irodsFM, selects).getAllPropertyNames();
    }

    public XmlObject getProperty(final QName name) throws WNGAdapterException {
	return new IRODSProperty(irodsFM, selects).getProperty(name);
    }

    public void createProperty(final QName name, final XmlObject value)
	    throws WNGAdapterException {
	new IRODSProperty(irodsFM, selects).createProperty(name, value);
    }

    public void replaceProperty(final QName name, final XmlObject value)
	    throws WNGAdapterException {
	new IRODSProperty(irodsFM, selects).replaceProperty(name, value);
    }

    public void updateProperty(final QName name, final XmlObject value)
		    throws WNGAdapterException {
	new IRODSProperty(irodsFM, selects).updateProperty(name, value);
    }

    public void removeProperty(final QName name, final  XmlObject value)
		    throws WNGAdapterException {
	new IRODSProperty(irodsFM, selects).removeProperty(name, value);
    }

    private void setValues() {
	try {
            // Unlike the file version, only the name and the two directory times are read; a
            // folder has no length.
            IRODSFile file = irodsFM.getFile();
	    fileName = file.getName();

	    // iRODS reports times in seconds since the epoch
	    creationDate = new Date(
		    Long.parseLong(file.firstQueryResult(
				"Directory Time created (Unix Time)")) * 1000);
	    modificationDate = new Date(
		    Long.parseLong(file.firstQueryResult(
				"Directory Time last modified (Unix Time)")) * 1000);
	} catch (IOException ex) {
	    logger.error("Error while initializing IRODSFolderResource!", ex);
            throw new WNGAdapterException("Unable to initialize the requested resource");
	} finally {
            irodsFM.close();
        }
    }
    
    /**
     * Used by the copyTo and moveTo methods of both resource types as the destination parent path,
     * which is why they require dest to be an IRODSFolderResource.
     */
    protected String getPath() {
	return irodsFM.getPath();
    }
}
