/*
 * Exposes each table as a single XML file holding every row. The content is built by reading the
 * primary key columns from metadata, falling back to all columns when there are none. It then
 * selects the whole table ordered by the first of those columns and writes each row as an entry
 * element with one child per column.
 */
package brinodex.adapter.connectors.sql;

import com.bradmcevoy.http.Response;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import brinodex.adapter.core.milton.WNGAdapterException;

public class SQLResourceViewAll extends SQLResourceView implements SQLConstants {
	
	private static final Logger logger = Logger.getLogger(SQLResourceViewAll.class);

	/**
	 * The only file name this view lists and the only one createFileContent accepts; any other
	 * name gets a 404.
	 */
	public final String FILENAME = "entries.xml";

	public SQLResourceViewAll(SQLDatabase database) {
		super(database);
	}
	
	@Override
	public List<String> getFileNames(String tableName) throws SQLException {

		List<String> names = new ArrayList<String>();
		names.add(FILENAME);
		return names;
	}

	@Override
	public void createFileContent(String tableName, String fileName,
			OutputStream out) throws SQLException, IOException {
		
		if (!fileName.equals(FILENAME)) {
			throw new WNGAdapterException(Response.Status.SC_NOT_FOUND, "File not found");
		}
		
		List<String> orderColumn = new ArrayList<String>();

		ResultSet rs;
        Connection con = database.getConnection();
        // Work runs under the connection's monitor, and the finally block closes both statement
        // and connection, so each call starts from a newly opened connection.
        synchronized (con) {
    		Statement stmt = con.createStatement();
    		DatabaseMetaData meta = con.getMetaData();
            try {
        		rs = meta.getPrimaryKeys(null, null, tableName);
        		while (rs.next()) {
        			orderColumn.add(rs.getString("COLUMN_NAME"));
        		}
        		rs.close();
        		
        		// Tables without a primary key fall back to all columns in metadata order; only
        		// the first collected column is used for ordering below.
        		if (orderColumn.isEmpty()) {
        			rs = meta.getColumns(null, null, tableName, null);
        			while (rs.next()) {
        				orderColumn.add(rs.getString("COLUMN_NAME"));
        			}
        			rs.close();
        		}
        		if (!orderColumn.isEmpty()) {
        			// Names pass through adaptStringValue so a database subclass can adapt special
        			// characters; for example, table "users" with key "id" gives "select * from
        			// users ORDER BY id".
        			String query = "select * from " + database.adaptStringValue(tableName) + " ORDER BY " + database.adaptStringValue(orderColumn.get(0));
        			logger.info(query);
        			rs = stmt.executeQuery(query); 
        		} else {
        			throw new SQLException("No information about the columns of the table.");
        		}
        
        		Element root = new Element("table").setAttribute("name",
					tableName);
        		while (rs.next()) {
        			Element multiEntry = new Element("entry");
        			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        				// Column names become element names and SQL NULL is written as the text
        				// "null"; for example, a row (1, NULL) under columns id, name becomes an
        				// entry with id 1 and name "null".
        				Element entry = new Element(rs.getMetaData()
        						.getColumnName(i));
        				if (rs.getString(i) == null) {
        					entry.setText("null");
        				} else {
        					entry.setText(rs.getString(i));
        				}
        				multiEntry.addContent(entry);
        			}
        			root.addContent(multiEntry);
        		}
        		rs.close();
        		Document doc = new Document();
        		doc.setRootElement(root);
        		XMLOutputter outputter = new XMLOutputter(Format
        				.getPrettyFormat());
        		// Pretty-printed XML goes straight to the caller's stream, which the file resource
        		// closes afterwards.
        		outputter.output(doc, out);
            } finally {
                stmt.close();
                con.close();
            }
        }
	}

	@Override
	public String getContentType() {
		return "application/xml";
	}

	@Override
	public String getFileExtension() {
		return ENTRY;
	}
}
