/*
 * Builds a POSTGRESQLDatabase from this location's host, port and database and the caller's
 * username and password, rejecting the request with a logged WNGAdapterException when any of these
 * is missing.
 */
package brinodex.adapter.connectors.sql.postgresql;

import org.apache.log4j.Logger;

import brinodex.adapter.connectors.sql.SQLDatabase;
import brinodex.adapter.connectors.sql.SQLLocation;
import brinodex.adapter.core.Constants;
import brinodex.adapter.core.milton.WNGAdapterException;
import brinodex.adapter.core.security.UsernamePasswordCredentials;

public class POSTGRESQLLocation extends SQLLocation implements Constants {

	private static final Logger logger = Logger.getLogger(POSTGRESQLLocation.class);
	private final String endpointType = "POSTGRESQL";

	public POSTGRESQLLocation(String name, String host, int port, String database) {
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
		return new POSTGRESQLDatabase(host, port, database, userName, password);
	}

	/**
	 * Logging before the throw keeps a record even when callers catch the exception.
	 */
	private void setException(String message) {
		logger.error(message);
		throw new WNGAdapterException(message);
	}
}
