/*
 * Base for the strategies that turn database tables into files. Subclasses decide the file names
 * per table, how each file's content is written, and its content type and extension. Table listing
 * is shared here.
 */
package brinodex.adapter.connectors.sql;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public abstract class SQLResourceView {
	
	protected SQLDatabase database;
	
	public SQLResourceView(SQLDatabase database) {
		this.database = database;
	}

	public abstract List<String> getFileNames(String tableName) throws SQLException;
	
	public abstract void createFileContent(String tableName, String fileName, OutputStream out) throws SQLException, IOException;
	
	/**
	 * Lists only metadata objects of type TABLE across every catalog and schema the connection
	 * sees. The connection is used under its monitor and closed when done, so the next
	 * getConnection call on the database opens a new one.
	 */
	public List<String> getTables() throws SQLException {
		
		List<String> tableNames = new ArrayList<String>();
		
		Connection con = database.getConnection();
		synchronized(con)  {
		try {
    		DatabaseMetaData meta = con.getMetaData();
    		ResultSet rs = meta.getTables(null, null, null,
    				new String[] {"TABLE"});
    		while (rs.next()) {
    			tableNames.add(rs.getString("TABLE_NAME"));
    		}
		} finally {
		    con.close();
		}
    	return tableNames;
		}
	}
    
    public abstract String getContentType();
    
    public abstract String getFileExtension();
}
