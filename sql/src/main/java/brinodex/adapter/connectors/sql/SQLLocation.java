package brinodex.adapter.connectors.sql;

import brinodex.adapter.core.security.UsernamePasswordCredentials;
import brinodex.adapter.frontend.WNGAdapter;
import brinodex.adapter.locator.Location;

/**
 * A database on an SQL server: its tables are folders, their entries files in the location's view
 * (the range view when none is set).
 */
public abstract class SQLLocation extends Location {
	private final String host;
	private final int port;
	private final String database;
	private Class<? extends SQLResourceView> view;
	private final SQLMiltonAdapter adapter = new SQLMiltonAdapter();

	public SQLLocation(String name, String host, int port, String database) {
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

	public Class<? extends SQLResourceView> getView() {
		return view;
	}

	public void setView(Class<? extends SQLResourceView> view) {
		this.view = view;
	}

	public abstract SQLDatabase getSQLDatabase(UsernamePasswordCredentials credentials);

	@Override
	public WNGAdapter getAdapter() {
		return adapter;
	}
}
