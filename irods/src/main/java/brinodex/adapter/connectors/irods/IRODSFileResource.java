/*
 * Exposes one iRODS data object as a WebDAV resource that can be downloaded, copied, moved,
 * deleted and given custom metadata properties. Every operation reaches iRODS through the
 * IRODSFileManager passed in. That manager opens a connection on demand, and each operation closes
 * it in a finally block, so no connection is held between requests. Name, dates and size are read
 * together by setValues the first time any of them is asked for, and are then kept in fields for
 * the life of the object. Property calls are handed to a new IRODSProperty built from the same
 * manager and the file-metadata selections.
 */
package brinodex.adapter.connectors.irods;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.CopyableResource;
import com.bradmcevoy.http.DeletableResource;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.MoveableResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;
import com.bradmcevoy.io.StreamUtils;

import edu.sdsc.grid.io.MetaDataSelect;
import edu.sdsc.grid.io.MetaDataSet;
import edu.sdsc.grid.io.irods.IRODSFile;
import edu.sdsc.grid.io.irods.IRODSFileInputStream;

import eu.medsea.mimeutil.MimeUtil;
import eu.medsea.mimeutil.TextMimeDetector;
import eu.medsea.util.EncodingGuesser;

import java.io.IOException;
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

public class IRODSFileResource implements GetableResource, WNGPropertyResource, MoveableResource, DeletableResource, CopyableResource {

    private static final Logger logger = Logger.getLogger(IRODSFileResource.class);
    /**
     * Shared by every operation of this resource. Each operation ends with irodsFM.close(), which
     * also drops the manager's cached IRODSFile, so the next call reconnects and builds a fresh
     * file reference.
     */
    private IRODSFileManager irodsFM;
    /**
     * Set on the first getContentType call, including the octet-stream fallback, so detection runs
     * only once per object.
     */
    private String contentType = null;
    private String fileName = null;
    /**
     * This field and the name and date fields stay null until setValues runs; a single setValues
     * call fills all four together.
     */
    private Long fileLength = null;
    private Date creationDate = null;
    private Date modificationDate = null;

    protected static final String IRODS_SCHEMA_VALUE = "value";
    protected static final String IRODS_SCHEMA_UNIT = "unit";
    protected static final String IRODS_SCHEMA_ROOT = "metadata";
    /**
     * Three selections, named for the attribute, value and units of definable file metadata,
     * passed to every IRODSProperty built by the property methods below.
     */
    private final MetaDataSelect[] selects = new MetaDataSelect[]{
	MetaDataSet.newSelection("Definable metadata attribute name for files"),
	MetaDataSet.newSelection("Definable metadata value name for files"),
	MetaDataSet.newSelection("Definable metadata units name for files"),};

    IRODSFileResource(final IRODSFileManager irodsFM) {
        this.irodsFM = irodsFM;
    }

    @Override
    public Long getContentLength() {
        // Only fileLength is checked here, but setValues fills every lazy field at once, so a
        // later getName, getCreateDate or getModifiedDate call does not query iRODS again.
        if (fileLength == null) {
            setValues();
        }

        return fileLength;
    }

    @Override
    public String getContentType(final String accept) {
        if (contentType != null) {
            logger.info("Content type = " + contentType);
	    return contentType;
	}

	// Configures the mime-util library before detection: UTF-8 and ISO-8859-1 as candidate
	// encodings, UTF-8 preferred for text, and the extension-based detector, so the type is
	// guessed from the file name and not from the content.
	List<String> encodings = new ArrayList<String>();
	encodings.add("UTF-8");
	encodings.add("ISO-8859-1");

	EncodingGuesser.setSupportedEncodings(encodings);
	TextMimeDetector.setPreferredEncodings(new String[] { "UTF-8" });

	MimeUtil.registerMimeDetector("eu.medsea.mimeutil.detector.ExtensionMimeDetector");

	try {
            logger.info("Determine content type");
	    // getName may trigger setValues and therefore a connection. The string form of the
	    // detected collection is passed to getFirstMimeType, and the first type found is kept.
	    Collection<?> mimetypes = MimeUtil.getMimeTypes(getName());
	    contentType = MimeUtil.getFirstMimeType(mimetypes.toString()).toString();
            
            if (logger.isInfoEnabled()) {
		logger.info("Determined MIME type <" + contentType
			+ "> for <" + fileName + ">");
            }
	} catch (Exception ex) {
            // Any failure during detection falls back to application/octet-stream, and that value
            // is cached like a detected one.
            logger.warn("Can't determine mime type for <" + fileName + ">");
	    contentType = "application/octet-stream";
	}

	return contentType;
    }

    @Override
    public Long getMaxAgeSeconds(final Auth auth) {
	return null;
    }

    @Override
    /*
     * Every user reaching this resource is accepted.
     */
    public Object authenticate(final String userName, final String password) {
	return Boolean.TRUE;
    }

    @Override
    /*
     * Called to inform you that the user who was previously authenticated has
     * access to this resource. Every request is allowed here.
     */
    public boolean authorise(final Request request, final Request.Method method,
	    final Auth auth) {
	return true;
    }

    @Override
    /*
     * No redirect is done for any request.
     */
    public String checkRedirect(final Request request) {
	return null;
    }

    @Override
    /**
     * Returns the time the file was last modified, loaded lazily from iRODS.
     */
    public Date getModifiedDate() {
        if (modificationDate == null) {
            setValues();
        }

        return modificationDate;
    }

    @Override
    /**
     * The name of this resource in its parent (not the full path)
     */
    public String getName() {
        if (fileName == null) {
            setValues();
        }

        return fileName;
    }

    @Override
    /**
     * Used to determine the security realm that this resource belongs to
     */
    public String getRealm() {
        return null;
    }

    @Override
    /*
     * No unique identifier is provided for this resource.
     */
    public String getUniqueId() {
        return null;
    }

    @Override
    public Date getCreateDate() {
        if (creationDate == null) {
            setValues();
        }

        return creationDate;
    }

    @Override
    /**
     * Byte ranges are not supported, the whole file is sent.
     */
    public void sendContent(final OutputStream out, final Range range,
            final Map<String, String> params, final String contentType)
            throws IOException, NotAuthorizedException, BadRequestException {
        try {
            // getFile opens the connection if needed; the finally block closes it whether
            // streaming succeeds or fails.
            IRODSFile file = irodsFM.getFile();
            IRODSFileInputStream input = new IRODSFileInputStream(file);

            StreamUtils.readTo(input, out, true, true);
        } catch (IOException e) {
            logger.error("Unable to create content", e);
            // The IOException is rethrown as WNGAdapterException, so callers see the adapter's
            // exception and not the original I/O one.
            throw new WNGAdapterException("Unable to create content");
        } finally {
            irodsFM.close();
        }
    }

    @Override
    /**
     * Moves the file by copying it to the destination and deleting the source.
     *
     * @param dest
     *            the new parent folder
     * @param name
     *            the new resource name
     */
    public void moveTo(final CollectionResource dest,
                  final String name) throws WNGAdapterException,
            NotAuthorizedException, BadRequestException, ConflictException {
        try {
            // getFile has already opened the connection, so getFileSystem reuses it. dest must be
            // an IRODSFolderResource, otherwise the cast throws ClassCastException; the target is
            // name inside that folder's path.
            IRODSFile file = irodsFM.getFile();
            IRODSFile fileNew = new IRODSFile(irodsFM.getFileSystem(),
                    ((IRODSFolderResource) dest).getPath(), name);

            // The copy comes first. If the delete then fails, both the destination copy and the
            // source remain, and the error is raised.
            file.copyTo(fileNew);

            if (!file.delete(true)) {
                logger.error("Source file copied but couldn't deleted");
                throw new WNGAdapterException(
                        "Source file copied but couldn't deleted");
            }
        } catch (IOException e) {
            logger.error("Unable to move the requested file", e);
            throw new WNGAdapterException("Unable to move the requested file");
        } finally {
            irodsFM.close();
        }
    }

    @Override
    public void delete() throws WNGAdapterException, NotAuthorizedException,
            BadRequestException, ConflictException {
        try {
            // A false result from delete is turned into an exception; the finally block closes the
            // connection in both outcomes.
            if (!irodsFM.getFile().delete(true)) {
                logger.error("Unable to delete file");
                throw new WNGAdapterException("Unable to delerte file");
            }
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
            // Same destination rule as moveTo, but the source is left in place.
            IRODSFile fileNew = new IRODSFile(irodsFM.getFileSystem(),
                    ((IRODSFolderResource) dest).getPath(), name);

            file.copyTo(fileNew);
        } catch (IOException e) {
            logger.error("Unable to copy file", e);
            throw new WNGAdapterException("Unable to copy file");
        } finally {
            irodsFM.close();
        }
    }

    public List<String> getAllPropertyNames() throws WNGAdapterException {
	// Each property call builds a fresh IRODSProperty over the shared manager and the file
	// selections; this resource keeps no property state between calls.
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
            // Name, both times and size are read over one connection, which the finally block
            // closes afterwards.
            IRODSFile file = irodsFM.getFile();
	    fileName = file.getName();

	    // iRODS reports times in seconds since the epoch
	    creationDate = new Date(Long.parseLong(file
		    .firstQueryResult("file creation date"))
		    * 1000);
	    // A missing or non-numeric query result makes Long.parseLong throw NumberFormatException.
	    // The IOException handler does not catch it, so it propagates after the connection is
	    // closed.
	    modificationDate = new Date(Long.parseLong(file
		    .firstQueryResult("file modification date")) * 1000);
	    fileLength = Long.parseLong(file
		    .firstQueryResult("file size"));
	} catch (IOException ex) {
	    logger.error("Error while initializing IRODSFolderResource!", ex);
            throw new WNGAdapterException("Unable to initialize the requested resource");
	} finally {
            irodsFM.close();
        }
    }
}
