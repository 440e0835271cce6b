/*
 * Presents either the root of a database or a single table as a browsable WebDAV folder. At the
 * root path the children are one folder per table reported by the view. Below the root, the
 * children are the file names the view derives for the table named by this folder, each wrapped in
 * a file resource. Children are rebuilt from the database on every call, so each child lookup
 * re-queries the view. A GET renders an HTML listing once and caches its bytes in the instance for
 * later requests.
 */
package brinodex.adapter.connectors.sql;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.FolderResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.XmlWriter;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import brinodex.adapter.core.milton.WNGAdapterException;

public class SQLFolderResource implements FolderResource, SQLConstants {
	
	private final static Logger logger = Logger.getLogger(SQLFolderResource.class);
	
	private SQLResourceView view;
	/**
	 * HTML listing built by generateContent on first use and reused by every later sendContent on
	 * this instance.
	 */
	private ByteArrayOutputStream cachedContent;
	/**
	 * ROOT for the top folder, otherwise the request path; it decides whether the children are
	 * tables or files and is part of every child link.
	 */
	private String path;
	/**
	 * For a table folder, the table name passed to the view; for the root folder, the location's
	 * name.
	 */
	private String name;
	//Base URL used to generate the links instead of guessing them
	private final String baseURL;
	
	SQLFolderResource(SQLResourceView view, String path, String name, String baseURL) {
		this.view = view;
		this.path = path;
		this.name = name;
		this.baseURL = baseURL;
	}
	
	/**
	 * Linear scan over a freshly built child list, returning null when no child has exactly this
	 * name; every lookup costs one database listing.
	 */
	public Resource child(String childName) {
		
		for (Resource r : getChildren()) {
			if (r.getName().equals(childName)) {
				return r;
			}
		}
		return null;
	}

	public List<? extends Resource> getChildren() {
		List<Resource> children = new ArrayList<Resource>();
		
		try {
			// Only the exact root path lists tables; any other path is treated as a table folder,
			// and each table folder created here gets the path "/" plus the table name.
			if (path.equals(ROOT)) {
				for (String table : view.getTables()) {
					children.add(new SQLFolderResource(view, path + table, table, baseURL));
				}
			} else {
				// The names depend on the view, such as page ranges like 1-1000.xml for the range
				// view or the single entries.xml for the all view.
				for (String fileName : view.getFileNames(name)) {
					children.add(new SQLFileResource(view, fileName, name));
				}
			}
		} catch (SQLException sqlEx) {
			logger.error("Could not list the folder.", sqlEx);
			throw new WNGAdapterException("Could not list the folder.");
		}
		return children;
	}

	public String getContentType(String accepts) {
		logger.info("get content type, client accepts: " + accepts);
		// Returns text/html only when the client's accept list mentions it, otherwise null.
		if (accepts != null && accepts.contains("text/html")) {
			return "text/html";
		}
		return null;
	}

	public void sendContent(OutputStream out, Range range,
			Map<String, String> params, String contentType) throws IOException,
			NotAuthorizedException, BadRequestException {
	    if (logger.isInfoEnabled()) {
	        logger.info("request content, content type " + contentType);
	    }
	    // Builds the listing or reuses the cached one; the buffer is only assigned inside the
	    // synchronized generateContent.
	    generateContent();
	    out.write(cachedContent.toByteArray());
	    out.flush();
	}
	
	/**
	 * Synchronized so that concurrent requests on the same instance build the listing only once;
	 * later calls return the same buffer, so the listing is not refreshed while this instance
	 * lives.
	 */
	protected synchronized ByteArrayOutputStream generateContent() {
	    if (cachedContent != null) {
	        return cachedContent;
	    }
	    
	    cachedContent = new ByteArrayOutputStream();
	    XmlWriter w = new XmlWriter(cachedContent);
	    
	    w.open("html");

	    // body
	    w.open("body");
	
	    // heading
	    w.open("h1");
	    w.writeText(baseURL);
	    w.close("h1");
	
	    // rows
	    w.open("table");
	    
	    for (Resource r : getChildren()) {
	        w.open("tr");
	        // label
	        w.open("td");
	        String childName = r.getName();
	        // clear any "/" prefixes, we'll add those back on in a second
	        while (childName.startsWith("/"))
	            childName = childName.substring(1);
	        // Example: baseURL "/ctx/db", path "/" and child "users" give "/ctx/db//users", which
	        // the next line collapses to "/ctx/db/users"; with path "/users" and child
	        // "1-1000.xml" the link is "/ctx/db/users/1-1000.xml".
	        String childURL = baseURL + path + "/" + childName;        
	        childURL = childURL.replaceAll("//", "/");
	        w.begin("a").writeAtt("href", childURL).open().writeText(r.getName()).close();
	        w.close("td");
	        // value
	        w.begin("td").open().writeText(r.getModifiedDate() + "").close();
	        String details = "";
	        // Table folders are marked "dir"; files get an empty cell.
	        if (r instanceof FolderResource) {
	            details = "dir";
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
	
	public Object authenticate(String user, String password) {
		return Boolean.TRUE;
	}

	public boolean authorise(Request request, Request.Method method, Auth auth) {
		return true;
	}

	public String checkRedirect(Request request) {
		return null;
	}

	public Date getModifiedDate() {
		return null;
	}

	public String getName() {
		return name;
	}

	public String getRealm() {
		return null;
	}
	
	public String getUniqueId() {
		return null;
	}

	public CollectionResource createCollection(String nameDir) throws NotAuthorizedException, ConflictException {
		return null;
	}

	public Resource createNew(String newName, InputStream inputStream, Long length,
			String contentType) throws IOException {
		return null;
	}

	 public void copyTo(CollectionResource dest, String name) {}

	 public void delete() {}

	 public Long getContentLength() { return null; }

	 public Long getMaxAgeSeconds(Auth auth) {
		return null;
	}

	 public void moveTo(CollectionResource dest, String name) throws ConflictException {}

	 public Date getCreateDate() { return null; }
}
