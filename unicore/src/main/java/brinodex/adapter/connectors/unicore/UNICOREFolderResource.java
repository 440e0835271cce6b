/*
 * Presents a directory of the remote storage as a Milton folder resource. It lists, looks up,
 * creates and deletes entries through the storage client, and wraps each entry as a folder or file
 * resource depending on its directory flag. Clients that accept HTML get a generated index page
 * that lists each child with a link, its modified date and a "dir" marker. The page is built once
 * per instance and cached. Child links combine the base URL handed down from the resource factory
 * with the directory path. Moving and copying folders are refused.
 */
package brinodex.adapter.connectors.unicore;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.FolderResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.XmlWriter;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import de.fzj.unicore.uas.client.FileTransferClient;
import de.fzj.unicore.uas.client.StorageClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.unigrids.services.atomic.types.GridFileType;
import org.unigrids.services.atomic.types.ProtocolType;

public class UNICOREFolderResource implements FolderResource{

    private static final Logger logger = Logger.getLogger(UNICOREFolderResource.class);
    
	private final StorageClient sms;
	private GridFileType properties;
	private String name = null;
	private final String baseURL;
    private ByteArrayOutputStream cachedContent;
	
	public UNICOREFolderResource(String baseURL, StorageClient sms, GridFileType properties) {
		this.sms = sms;
		this.baseURL = baseURL;
		this.properties = properties;
		//for the storage, "" and "/" should be equivalent
		if(properties.getPath().length()==0){
			// This changes the passed metadata object itself, so the caller's object also sees
			// "/".
			properties.setPath("/");
		}
		logger.info("Folder resource at "+properties.getPath());
	}
	
	@Override
	public CollectionResource createCollection(String newName) throws NotAuthorizedException, ConflictException{
		// Example: folder "/data" and name "x" give "/data/x".
		String childPath = properties.getPath()+"/"+newName;
		GridFileType childProperties = null;
		try{
			sms.createDirectory(childPath);
			childProperties = sms.listProperties(childPath);
			logger.info("created: "+ childPath);
		}catch(Exception ex){
			logger.error("can't create new folder",ex);
			throw new ConflictException(this);
		}
		return new UNICOREFolderResource(baseURL, sms, childProperties);
	}
	
	@Override
	public Long getContentLength() {
		return null;
	}

	@Override
	public String getContentType(String accepts) {
		logger.info("get content type, client accepts: "+accepts);
		// A content type is returned only to clients whose Accept header mentions text/html;
		// otherwise the result is null.
		if(accepts!=null && accepts.contains("text/html")){
			return "text/html";
		}
		return null;
	}

	@Override
	public Long getMaxAgeSeconds(Auth auth) {
		return null;
	}

	@Override
	public void sendContent(OutputStream out, Range range, Map<String, String> params, String contentType) throws IOException, NotAuthorizedException {
		if (logger.isInfoEnabled()) {
			logger.info("request content, content type " + contentType);
		}
		// Fills cachedContent, which must happen before the write; the range is ignored.
		generateContent();
		out.write(cachedContent.toByteArray());
		out.flush();
	}
	
	/**
	 * Synchronized so concurrent requests build the page only once. The cache is never cleared, so
	 * this instance keeps showing the listing from its first request.
	 */
	protected synchronized ByteArrayOutputStream generateContent() {
		if (cachedContent != null) {
			return cachedContent;
		}
		cachedContent = new ByteArrayOutputStream();
		XmlWriter w = new XmlWriter(cachedContent);
		w.open("html");
		w.open("body");
		w.open("h1");
		w.writeText(baseURL);
		w.close("h1");
		w.open("table");
		for (Resource r : getChildren()) {
			w.open("tr");
			w.open("td");
			String childName = r.getName();
			// Leading slashes are removed before joining, and replaceAll then collapses any
			// doubled slash. Example: base "/dav/site", path "/data" and child "a.txt" give
			// "/dav/site/data/a.txt".
			while (childName.startsWith("/")) {
				childName = childName.substring(1);
			}
			String childURL = baseURL + this.properties.getPath() + "/" + childName;
			childURL = childURL.replaceAll("//", "/");
			logger.info("Child url: " + childURL);
			w.begin("a").writeAtt("href", childURL).open().writeText(r.getName()).close();
			w.close("td");
			// String concatenation writes "null" when a child has no date.
			w.begin("td").open().writeText(r.getModifiedDate() + "").close();
			String details = "dir";
			// Children that are not folder resources get an empty details cell.
			if (!(r instanceof FolderResource)) {
				details = "";
			}
			w.begin("td").open().writeText(details).close();
			w.close("tr");
		}
		w.close("table");
		w.close("body");
		w.close("html");
		w.flush();
		return cachedContent;
	}

	
	
	@Override
	public Resource createNew(String newName, InputStream inputStream, Long length, String contentType) throws IOException {
		logger.info("Create new <" + newName + ">");
		try{			
			String path = this.properties.getPath() + "/" + newName;
			// Uploads only over BFT; the declared length and content type are not used, and the
			// finally block releases the transfer resource.
			FileTransferClient ftc = sms.getImport(path, new ProtocolType.Enum[]{ProtocolType.BFT});
			try{
				ftc.writeAllData(inputStream);
			}finally{
				ftc.destroy();
			}
			// Re-reads the metadata so the returned resource has the server's size and dates.
			GridFileType newProps = sms.listProperties(path);
			return new UNICOREFileResource(sms, newProps);
		}catch(Exception ex){
			// Keeps the original failure as the cause.
			IOException ioe = new IOException("Error creating file");
			ioe.initCause(ex);
			throw ioe;
		}
	}
	
	@Override
	public void moveTo(CollectionResource dest, String name) throws ConflictException {
		throw new RuntimeException("Folders can't be moved");
	}

	 @Override
	public void copyTo(CollectionResource toCollection, String name) {
		throw new RuntimeException("Folders can't be copied");
	}
	/*
	 * The resource (folder) itself is being deleted, not one of its children!
	 */
	@Override
	public void delete(){
		try{
			sms.delete(this.properties.getPath());
			logger.info("Deleted: " +this.properties.getPath());
		}catch(Exception ex){
			logger.error("Error deleting folder",ex);
			throw new RuntimeException("Can't delete <"+this.properties.getPath()+">");
		}
	}
	
    @Override
    public Resource child(String childName) {
    	Resource child = null;
	    	try {
	    		// Any failure, including a missing path, is logged at debug level and yields null.
	    		GridFileType file = sms.listProperties(this.properties.getPath()+"/"+childName);
	    		// An entry counts as a directory only when the flag is both set and true; an unset
	    		// flag means file.
	    		if(file.isSetIsDirectory() && file.getIsDirectory() ){
	    			child = new UNICOREFolderResource(baseURL,sms, file);
	    		}else{
	    			child = new UNICOREFileResource(sms, file);
	    		}
	    	} catch (Exception ex) {
	    		logger.debug("Child not found.",ex);
	    	}
    	return child;
    }
    
    @Override
    public List<? extends Resource> getChildren() {
    	try{
    		List<Resource> children = new ArrayList<Resource>();
    		// If the listing fails, the error is logged and a RuntimeException is thrown after the
    		// catch.
    		GridFileType[] files = sms.listDirectory(this.properties.getPath());
    		Resource child = null;
    		for(GridFileType file: files){
    			if(file.isSetIsDirectory() && file.getIsDirectory() ){
    				child = new UNICOREFolderResource(baseURL, sms, file);
    			}else{
    				child = new UNICOREFileResource(sms, file);
    			}
    			children.add(child);
    		}
    		return children;
    	}catch(Exception ex){
    		logger.error("Error listing directory.", ex);
    	}
    	throw new RuntimeException("Can't list directory <"+this.properties.getPath()+">");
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
		return properties.getLastModified().getTime();
	}

	@Override
	public String getName() {
		if(name!=null){
			return name;
		}
		name = this.properties.getPath();
		// Example: "/data/run1" gives "run1", while "/" stays "/".
		int i = name.lastIndexOf('/');
		// the root path "/" keeps its full name
		if(i > -1 && name.length()!=1){ 
			name = this.properties.getPath().substring(i+1);
		}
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
	
	/**
	 * Used by file moves to build the destination path.
	 */
	public GridFileType getProperties() {
		return properties;
	}

	public void setProperties(GridFileType properties) {
		this.properties = properties;
	}

	
}
