/*
 * Exposes one file of a remote UNICORE storage as a Milton WebDAV resource, backed by a storage
 * client and the file's grid metadata. Size and dates come from the metadata, while the content
 * type is sniffed from the file's first bytes and cached. Downloads stream the whole file through
 * a file transfer. A move copies the file to the destination folder's path, deletes the source and
 * reloads the metadata, so later calls use the new path. Authentication and authorisation accept
 * every request.
 */
package brinodex.adapter.connectors.unicore;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.DeletableResource;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.MoveableResource;
import com.bradmcevoy.http.PropFindableResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import de.fzj.unicore.uas.client.FileTransferClient;
import de.fzj.unicore.uas.client.RByteIOClient;
import de.fzj.unicore.uas.client.StorageClient;

import eu.medsea.mimeutil.MimeUtil;
import eu.medsea.mimeutil.TextMimeDetector;
import eu.medsea.util.EncodingGuesser;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.unigrids.services.atomic.types.GridFileType;
import org.unigrids.services.atomic.types.ProtocolType;

public class UNICOREFileResource implements GetableResource, PropFindableResource, MoveableResource, DeletableResource  {

	private static final Logger logger = Logger.getLogger(UNICOREFileResource.class);
	
	private final StorageClient sms;
    private GridFileType properties;
    private String contentType = null;
    private String name = null;
   
    static {
    	List<String> encodings = new ArrayList<String>();
    	encodings.add("UTF-8");
    	encodings.add("ISO-8859-1");
    	EncodingGuesser.setSupportedEncodings(encodings);
    	TextMimeDetector.setPreferredEncodings(new String[] {"UTF-8"});
    }
    
    public UNICOREFileResource(StorageClient sms, GridFileType properties) {
        this.sms = sms;
        this.properties = properties;
    }

    @Override
    public Long getContentLength() {
    	if(logger.isTraceEnabled()){
    		logger.trace("getContentLength");
    	}
        // Without metadata the length is reported as unknown (null).
        if (properties != null) {
            return properties.getSize();
        } else {
            return null;
        }
    }

    @Override
    public String getContentType(String accept) {
    	if(logger.isTraceEnabled()){
    		logger.trace("getContentType");
    	}
    	// The first result is cached, including the fallback type, so a failed sniff is never
    	// retried for this instance.
    	if(contentType!=null){
    		return contentType;
    	}
    	//try to guess the appropriate mime type
    	//we need about 16k of data for this
       	try{
    		RByteIOClient ftc = sms.getExport(properties.getPath());
    		byte[] sample;
    		try{
    			// Reads at most 16384 bytes from offset 0; the finally block releases the remote
    			// export even when the read fails.
    			sample = ftc.read(0, 1, 16384, 0); 
    		}finally{
    			ftc.destroy();
    		}
    		Collection<?> mimetypes  = MimeUtil.getMimeTypes(sample);
    		contentType = MimeUtil.getMostSpecificMimeType(mimetypes).toString();
    		if(logger.isDebugEnabled()){
    			logger.debug("Determined MIME type <"+contentType+"> for <"+properties.getPath()+">");
    		}
    	}catch(Exception ex){
    		logger.warn("Can't determine mime type for <"+properties.getPath()+">");
    		contentType = "application/octet-stream";
    	}
        return contentType;
    }

    @Override
    public Long getMaxAgeSeconds(Auth auth) {
    	return null;
    }

    @Override
    public void sendContent(OutputStream os, Range range, Map<String, String> requestParams, String contentType) throws IOException, NotAuthorizedException {
    	if(logger.isDebugEnabled()){
    		logger.debug("request content, content type "+contentType);
    	}
        try {
            // Requests a UFTP or BFT export; the range argument is not used, so every request
            // receives the full file.
            FileTransferClient ftc = sms.getExport(properties.getPath(), new ProtocolType.Enum[]{ProtocolType.UFTP, ProtocolType.BFT});
            try {
                ftc.readAllData(os);
                os.flush();
            } finally {
                try {
                    ftc.destroy();
                } catch (Exception ex) {
                    logger.warn("Could not destroy filetransfer resource");
                }
            }
        } catch (Exception ex) {
            throw new IOException(ex);
        }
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
		return properties.getLastModified().getTime();
	}
	
    @Override
    public Date getCreateDate() {
		// The last-modified time is reported as the creation date too.
		return properties.getLastModified().getTime();
    }
	
	@Override
	public String getName() {
		if(name!=null){
			return name;
		}
		// Takes the text after the last '/', e.g. "/data/run1/out.txt" gives "out.txt"; the value
		// is computed once and cached.
		name =properties.getPath().substring(properties.getPath().lastIndexOf('/')+1); 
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
	public void moveTo(CollectionResource dest, String name) throws ConflictException {
		if (dest instanceof UNICOREFolderResource) {
			UNICOREFolderResource newUNICOREParent = (UNICOREFolderResource) dest;
			// Example: destination folder "/data" and name "a.txt" give "/data/a.txt".
			String destPath = newUNICOREParent.getProperties().getPath() + "/" + name;
			GridFileType exists = null;
			try {
				// A FileNotFoundException means the destination is free; any other lookup failure
				// aborts the move.
				exists = sms.listProperties(destPath);
			} catch (FileNotFoundException ignore) {
			} catch (Exception e) {
				throw new RuntimeException("Can't check for existence of destination file");
			}
			if(exists!=null){
				throw new ConflictException(null);
			}
			try {
				// The source is deleted only after the copy succeeded.
				sms.copy(properties.getPath(), destPath);
				sms.delete(properties.getPath());
			} catch (Exception ex) {
				throw new RuntimeException("Failed to move to: " + destPath);
			}
			try {
				// Reloads the metadata so path, size and dates refer to the new location.
				this.properties = sms.listProperties(destPath);
			} catch (Exception ex) {
				throw new  RuntimeException("Can't list properties moved resource <"+destPath+">");
			}
		} else {
			throw new RuntimeException("Destination is an unknown type. Must be a UNICORE storage, is a: " + dest.getClass());
		}
	}
	
    @Override
	public void delete() {
		try{
			sms.delete(properties.getPath());
		}catch(Exception ex){
			logger.error("Error deleting file",ex);
			throw new RuntimeException("Can't delete <"+properties.getPath()+">");
		}
	}
}
