/*
 * Opens a JDBC connection to a PostgreSQL database from host, port and database name, and quotes
 * names read from the metadata. A failed connection is logged with its URL and then raised as
 * WNGAdapterException with a general message.
 */
package brinodex.adapter.connectors.sql.postgresql;

import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import brinodex.adapter.connectors.sql.SQLDatabase;
import brinodex.adapter.core.milton.WNGAdapterException;

public class POSTGRESQLDatabase extends SQLDatabase {
	private static final Logger logger = Logger.getLogger(POSTGRESQLDatabase.class);
	private final String url, user, password;

	public POSTGRESQLDatabase(String host, int port, String database, String user, String password) {
		this.url = "jdbc:postgresql://" + host + ":" + port + "/" + database;
		this.user = user;
		this.password = password;
	}

	@Override
	protected void initConnection() {
		try {
			con = DriverManager.getConnection(url, user, password);
		} catch (SQLException e) {
			logger.error("Could not connect to " + url, e);
			throw new WNGAdapterException("Could not connect to the database.");
		}
	}

	/** PostgreSQL folds unquoted names to lower case, so names read from the metadata are quoted. */
	@Override
	protected String adaptStringValue(String value) {
		// Quotes inside are doubled, so a name such as my"t becomes "my""t" and is still read as
		// one identifier.
		return "\"" + value.replace("\"", "\"\"") + "\"";
	}
}
