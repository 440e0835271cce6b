/*
 * Opens a JDBC connection to a MySQL database built from host, port and database name, with SSL
 * off. initConnection() stores the connection in the inherited con.
 */
package brinodex.adapter.connectors.sql.mysql;

import java.sql.DriverManager;

import org.apache.log4j.Logger;

import brinodex.adapter.connectors.sql.SQLDatabase;
import brinodex.adapter.core.milton.WNGAdapterException;

public class MYSQLDatabase extends SQLDatabase {
	private static final Logger logger = Logger.getLogger(MYSQLDatabase.class);
	private final String url, user, password;

	public MYSQLDatabase(String host, int port, String database, String user, String password) {
		this.url = "jdbc:mysql://" + host + ":" + port + "/" + database + "?useSSL=false";
		this.user = user;
		this.password = password;
	}

	@Override
	protected void initConnection() {
		try {
			// A missing driver class lands in the same catch as a refused login, so both raise the
			// same general WNGAdapterException.
			Class.forName("com.mysql.jdbc.Driver");
			con = DriverManager.getConnection(url, user, password);
		} catch (Exception e) {
			logger.error("Could not connect to " + url, e);
			throw new WNGAdapterException("Could not connect to the database.");
		}
	}
}
