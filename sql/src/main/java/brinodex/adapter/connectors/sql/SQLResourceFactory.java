/*
 * Maps request paths onto the SQL resource tree for one location and user. The constructor obtains
 * the database for the given credentials and picks the view class configured on the location,
 * defaulting to the paged range view. getResource then yields the root folder, a table folder, or
 * a file within a table. Before building a table folder or a file, it checks the table name
 * against the view's table list.
 */
package brinodex.adapter.connectors.sql;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;
import com.bradmcevoy.http.Response;

import java.sql.SQLException;

import org.apache.log4j.Logger;

import brinodex.adapter.core.milton.WNGAdapterException;
import brinodex.adapter.core.security.UsernamePasswordCredentials;

public class SQLResourceFactory implements ResourceFactory, SQLConstants {
	
	private static final Logger logger = Logger.getLogger(SQLResourceFactory.class);
	
	private final String context;
	private final SQLLocation location;
	private final SQLDatabase database;
	private final SQLResourceView view;
	
	public SQLResourceFactory(SQLLocation location, UsernamePasswordCredentials credentials, String context) {
		this.location = location;
		// The trailing slash lets context plus location name form the base URL of folder listings;
		// for example, "/ctx" becomes "/ctx/" and then "/ctx/db".
		this.context = context + "/";
		this.database = location.getSQLDatabase(credentials);
	    Class<? extends SQLResourceView> viewClass = location.getView();
	    try {
    	    if (viewClass == null) {
    	        view = new SQLResourceViewRange(database);
    	    } else {
    	        // A configured view must have a public constructor taking a single SQLDatabase;
    	        // any failure while creating it is turned into a WNGAdapterException.
    	        view = viewClass.getConstructor(SQLDatabase.class).newInstance(database);
    	    }
    	} catch (Exception e) {
    	    throw new WNGAdapterException("Could not create database view.");
    	}
	}
	
	/**
	 * 
	 * @param host
	 * @param path
	 * @return SQLFolderResource or SQLFileResource representing some path defined by name of component (table), context of (table) component and (format/language) of components's content
	 */
	public Resource getResource(String host, String path) {
        try {
            if (path.equals(ROOT) || path.equals("")) {
            	return new SQLFolderResource(view, ROOT, location.getName(), context + location.getName());
            } else if (path.contains(view.getFileExtension())) {
            	// Example: "/users/1-1000.xml" yields "users/1-1000.xml", split at its last slash
            	// into table "users" and file "1-1000.xml".
            	String fileName = createName(path, true);
            	int index = fileName.lastIndexOf('/');
            	String tableName = fileName.substring(0, index);
            	if (!findTable(tableName)) {
            	    throw new WNGAdapterException(Response.Status.SC_NOT_FOUND, "Requested table not found.");
            	}
            	return new SQLFileResource(view, fileName.substring(index + 1), tableName);
            } else {
            	String tableName = createName(path, false);
            	if (!findTable(tableName)) {
            	    throw new WNGAdapterException(Response.Status.SC_NOT_FOUND, "Requested table not found.");
            	}
            	// The folder keeps the raw request path, which later forms its child links.
            	return new SQLFolderResource(view, path, createName(path, false), context + location.getName());
            }
        } catch (SQLException e) {
            logger.error("Requested table couldn't load.", e);
            throw new WNGAdapterException("Requested table couldn't load.");
        }
	}
	
	/**
	 * Strips one trailing slash, then returns the last segment for folders or the last two
	 * segments for files; for example, "/users/" gives "users" and "/db/users/1-1000.xml" gives
	 * "users/1-1000.xml".
	 */
	private String createName(String path, boolean file) {
		//to perform some adaptations to resource path (file vs folder)
		if (path.endsWith(ROOT)) {
			path = path.substring(0, path.length() - 1);
		}
		String name;
		if (!file) {
			name = path.substring(path.lastIndexOf('/') + 1);
		} else {
			int index = path.lastIndexOf('/');
			name = path.substring(path.lastIndexOf('/', index - 1) + 1);
		}
		return name;
	}
	
	/**
	 * Exact, case-sensitive match against the table names the view reads from database metadata;
	 * each call queries the metadata again.
	 */
	private boolean findTable(String tableName) throws SQLException {
		
		for (String table : view.getTables()) {
			if (tableName.equals(table)) {
				return true;
			}
		}
		return false;
	}
}
