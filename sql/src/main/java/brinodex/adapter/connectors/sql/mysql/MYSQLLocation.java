/*
 * Turns this MySQL location plus caller-supplied username and password into a MYSQLDatabase, after
 * checking each input in turn and logging and throwing on the first missing one.
 */
package brinodex.adapter.connectors.sql.mysql;

import org.apache.log4j.Logger;

import brinodex.adapter.connectors.sql.SQLDatabase;
import brinodex.adapter.connectors.sql.SQLLocation;
import brinodex.adapter.core.Constants;
import brinodex.adapter.core.milton.WNGAdapterException;
import brinodex.adapter.core.security.UsernamePasswordCredentials;

public class MYSQLLocation extends SQLLocation implements Constants {

	private static final Logger logger = Logger.getLogger(MYSQLLocation.class);
	private final String endpointType = "MYSQL";

	public MYSQLLocation(String name, String host, int port, String database) {
		super(name, host, port, database);
	}

	public String getEndpointType() {
		return endpointType;
	}

	@Override
	public SQLDatabase getSQLDatabase(UsernamePasswordCredentials credentials) {
		String userName = null;
		String password = null;
		String host = null;
		int port = 0;
		String database = null;
		if (credentials == null) {
			setException("No Credentials set");
		}
		if ((userName = credentials.getUsername()) == null)// fails if null
			setException("No username specified!");
		if ((password = credentials.getPassword()) == null) // can be empty
			setException("No password specified!");
		if ((host = getHost()) == null) // can be empty
			setException("No host specified!");
		if ((port = getPort()) <= 0)
			setException("No valid port specified!");
		if ((database = getDatabase()) == null) // can be empty
			setException("No database specified!");
		return new MYSQLDatabase(host, port, database, userName, password);
	}

	/**
	 * Logs at error level and then always throws, so it never returns to its caller.
	 */
	private void setException(String message) {
		logger.error(message);
		throw new WNGAdapterException(message);
	}

}
