/*
 * Describes a metadata store reached over SQL by host, port and database name. For each caller it
 * builds a database object from this location and that caller's credentials.
 */
package brinodex.adapter.connectors.mds.databases;

import brinodex.adapter.connectors.mds.MDSLocation;
import brinodex.adapter.connectors.mds.MDSMiltonAdapter;
import brinodex.adapter.core.security.UsernamePasswordCredentials;
import brinodex.adapter.frontend.WNGAdapter;
import brinodex.metadata.service.Entry;
import brinodex.metadata.service.MetadataDatabase;
import brinodex.metadata.service.ResourceProperties;

/**
 * A metadata store kept in a MySQL/MariaDB database (table "resource").
 */
public class MDSLocationSQL extends MDSLocation {

	private final String host;
	private final int port;
	private final String database;

	public MDSLocationSQL(String name, String host, int port, String database) {
		super(name);
		this.host = host;
		this.port = port;
		this.database = database;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getDatabase() {
		return database;
	}

	@Override
	public WNGAdapter getAdapter() {
		// Returns a fresh MDSMiltonAdapter on every call rather than keeping one.
		return new MDSMiltonAdapter();
	}

	@Override
	protected MetadataDatabase<ResourceProperties<Entry>> getMDSDatabase(UsernamePasswordCredentials credentials) {
		// Passes this location so the database object can read host, port and database from it.
		return new MDSDatabaseSQL(this, credentials);
	}
}
