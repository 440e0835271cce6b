/*
 * Splits each table into XML files of at most 1000 rows, named by their first and last row number.
 * Listing counts the rows and derives the ranges. Reading a file parses its range back from the
 * name and orders the table by its primary key columns, or by every column when there is no key.
 * It then fetches that slice with LIMIT and OFFSET. Each row is written as an entry element
 * numbered by its position in that ordering.
 */
package brinodex.adapter.connectors.sql;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class SQLResourceViewRange extends SQLResourceView implements SQLConstants {

	public static final String ENTRY_NUMBER_SEPARATOR = "-";
	/**
	 * Rows per file, and also the step between the first row numbers of consecutive files.
	 */
	public static final int ENTRY_PAGE_NUMBER_DEFAULT = 1000;

	public SQLResourceViewRange(SQLDatabase database) {
		super(database);
	}

	@Override
	public List<String> getFileNames(String tableName) throws SQLException {
		String countEntriesName = "Entries";
		ResultSet rs;
		int numberEntries = 0;
		List<String> fileNames = new ArrayList<String>();
        Connection con = database.getConnection();
        synchronized (con) {
    		Statement stmt = con.createStatement();
    		try {
        		// Counts the rows under the alias Entries so the value can be read back by that
        		// name.
        		rs = stmt.executeQuery("select count(*) as " + countEntriesName
        				+ " from " + database.adaptStringValue(tableName));
        		if (rs.next()) {
        			numberEntries = rs.getInt(countEntriesName);
        		} else {
        			throw new SQLException(
        					"Counting the entries of a table finished with no result.");
        		}
        		rs.close();
        		// Example: 2500 rows give 1-1000.xml, 1001-2000.xml and 2001-2500.xml, with the
        		// last end clipped to the count; an empty table gives no files at all.
        		for (int i = 1; i <= numberEntries; i = i + ENTRY_PAGE_NUMBER_DEFAULT) {
        			int limit = i + ENTRY_PAGE_NUMBER_DEFAULT - 1;
        			if (limit > numberEntries) {
        				fileNames.add(Integer.toString(i) + ENTRY_NUMBER_SEPARATOR
        						+ numberEntries + ENTRY);
        			} else {
        				fileNames.add(Integer.toString(i) + ENTRY_NUMBER_SEPARATOR
        						+ limit + ENTRY);
        			}
        		}
    		} finally {
                stmt.close();
                con.close();
    		}
        }
		return fileNames;
	}

	@Override
	public void createFileContent(String tableName, String fileName,
			OutputStream out) throws SQLException, IOException {
		int entryNumberBegin, entryNumberEnd, diff;
		// Parses the range back from the name: "1001-2000.xml" gives begin 1001, end 2000 and diff
		// 1000 rows. A name that does not split into exactly two parts is rejected, and
		// non-numeric parts throw NumberFormatException.
		fileName = fileName.replace(ENTRY, "");
		String[] fileNameSplit = fileName.split(ENTRY_NUMBER_SEPARATOR);
		if (fileNameSplit.length == 2) {
			entryNumberBegin = Integer.parseInt(fileNameSplit[0]);
			entryNumberEnd = Integer.parseInt(fileNameSplit[1]);
			diff = entryNumberEnd - entryNumberBegin + 1;
		} else {
			throw new SQLException("Bad file name.");
		}
		List<String> orderColumn = new ArrayList<String>();

		ResultSet rs;
        Connection con = database.getConnection();
        synchronized (con) {
    		Statement stmt = con.createStatement();
    		DatabaseMetaData meta = con.getMetaData();
    		try {
        		rs = meta.getPrimaryKeys(null, null, tableName);
        		while (rs.next()) {
        			orderColumn.add(rs.getString("COLUMN_NAME"));
        		}
        
        		rs.close();
        		// Without a primary key every column from the metadata joins the ORDER BY list,
        		// whereas the all view orders by the first collected column only.
        		if (orderColumn.isEmpty()) {
        			rs = meta.getColumns(null, null, tableName, null);
        			while (rs.next()) {
        				orderColumn.add(rs.getString("COLUMN_NAME"));
        			}
        			rs.close();
        		}
        
        		if (!orderColumn.isEmpty()) {
        			// Example: table "orders" with key "id" and file 1001-2000.xml gives "select *
        			// from orders ORDER BY id limit 1000 offset 1000"; the offset is begin minus
        			// one because file numbering starts at 1.
        			String query = "select * from " + database.adaptStringValue(tableName) + " ORDER BY "
        					+ orderColumn.stream().map(database::adaptStringValue).collect(Collectors.joining(", ")) + " limit " + diff + " offset "
        					+ (entryNumberBegin - 1);
        			rs = stmt.executeQuery(query);
        		} else {
        			throw new SQLException("No information about the columns of the table.");
        		}
        
        		// Ids continue from the range start, so the entries of 1001-2000.xml carry ids
        		// 1001 upward, one per returned row.
        		int index = entryNumberBegin;
        		Element root = new Element("table").setAttribute("name",
        				tableName);
        
        		while (rs.next()) {
        			Element multiEntry = new Element("entry").setAttribute("id",
        					Integer.toString(index));
        			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
        				Element entry = new Element(rs.getMetaData()
        						.getColumnName(i));
        				// SQL NULL is written as the literal text "null", the same as a stored
        				// string "null".
        				if (rs.getString(i) == null) {
        					entry.setText("null");
        				} else {
        					entry.setText(rs.getString(i));
        				}
        				multiEntry.addContent(entry);
        			}
        			root.addContent(multiEntry);
        			index++;
        		}
        		rs.close();
        		Document doc = new Document();
        		doc.setRootElement(root);
        		XMLOutputter outputter = new XMLOutputter(Format
        				.getPrettyFormat());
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
