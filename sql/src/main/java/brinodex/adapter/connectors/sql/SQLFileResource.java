/*
 * Exposes one generated file inside a table folder as a readable WebDAV resource. It holds only
 * the view, its own name and the name of its parent table. On a GET, the view's createFileContent
 * produces the content on demand, querying the database and writing straight into the response
 * stream. The content type comes from the view, while length, dates and identifiers are left null.
 */
package brinodex.adapter.connectors.sql;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.PropFindableResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

import brinodex.adapter.core.milton.WNGAdapterException;

public class SQLFileResource implements GetableResource, PropFindableResource, SQLConstants {
	
	private static final Logger logger = Logger.getLogger(SQLFileResource.class);
	
	private SQLResourceView view;
	private String name;
	private String parent;
	
	SQLFileResource(SQLResourceView view, String name, String parent) {
		this.view = view;
		this.name = name;
		this.parent = parent;
	}

	/**
	 * Null, since no length is computed before the view has written the content.
	 */
	public Long getContentLength() {
		return null;
	}

	public String getContentType(String accepts) {
		return view.getContentType();
	}

	public void sendContent(OutputStream out, Range range,
			Map<String, String> params, String contentType) throws IOException,
			NotAuthorizedException, BadRequestException {
		
		// The view looks up the rows by parent table and file name; a SQLException from it is
		// logged and rethrown as a WNGAdapterException with a not-found message.
		try {
			view.createFileContent(parent, name, out);
			out.close();
		} catch (SQLException e) {
			logger.error("No database entry found for the requested file name", e);
			throw new  WNGAdapterException("No database entry found for the requested file name");
		}
	}
	
	public Object authenticate(String user, String password) {
		return Boolean.TRUE;
	}

	public boolean authorise(Request request, Request.Method method, Auth auth) {
		return true;
	}

	public String getName() {
		return name;
	}

	public Long getMaxAgeSeconds(Auth auth) {
		return null;
	}

	public String checkRedirect(Request request) {
		return null;
	}

	public Date getModifiedDate() {
		return null;
	}

	public String getRealm() {
		return null;
	}

	public String getUniqueId() {
		return null;
	}

	public Date getCreateDate() {
		return null;
	}
}
