/*
 * Gives out SRB file systems for paths, once connection parameters have been set from Properties.
 */
package edu.miridex.srb.connection;

import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.IOException;
import java.util.Properties;

public interface ConnectionFactory {

	SRBFileSystem getCurrentFileSystem(String path) throws IOException;

	void setConnectionParameters(Properties prop);
}
