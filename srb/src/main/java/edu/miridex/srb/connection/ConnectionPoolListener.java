/*
 * Receives a connection pool's events: a broken connection, an abort or a shutdown.
 */
package edu.miridex.srb.connection;

import edu.sdsc.grid.io.srb.SRBFileSystem;

public interface ConnectionPoolListener {

	void brokenConnection(SRBFileSystem sfs);

	void poolAborted();

	void poolShutdown();
}
