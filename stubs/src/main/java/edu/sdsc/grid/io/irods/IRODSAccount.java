// Stand-in for the iRODS client library (not served on Maven Central): the account an IRODSFileSystem logs in with.
package edu.sdsc.grid.io.irods;

public class IRODSAccount {

	final String user, password, zone, home;

	public IRODSAccount(String host, int port, String user, String password, String homeDirectory, String zone,
			String defaultStorageResource) {
		this.user = user;
		this.password = password;
		this.home = homeDirectory;
		this.zone = zone;
	}

	public String getHomeDirectory() {
		return home;
	}
}
