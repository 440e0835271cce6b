// Stand-in for the iRODS client library (not served on Maven Central): reads an IRODSFile's content.
package edu.sdsc.grid.io.irods;

import java.io.FileInputStream;
import java.io.IOException;

public class IRODSFileInputStream extends FileInputStream {

	public IRODSFileInputStream(IRODSFile file) throws IOException {
		super(file.local);
	}
}
