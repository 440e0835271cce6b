package edu.miridex.srb.connection;

import edu.sdsc.grid.io.srb.SRBFileSystem;

/**
 * Does nothing; extend it to handle only some events.
 */
public class DefaultConnectionPoolListener implements ConnectionPoolListener {

	public void brokenConnection(SRBFileSystem sfs) {
	}

	public void poolAborted() {
	}

	public void poolShutdown() {
	}
}
