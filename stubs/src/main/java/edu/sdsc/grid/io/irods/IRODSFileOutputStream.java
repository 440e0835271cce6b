// Stand-in for the iRODS client library (not served on Maven Central): writes an IRODSFile's content.
package edu.sdsc.grid.io.irods;

import java.io.FileOutputStream;
import java.io.IOException;

public class IRODSFileOutputStream extends FileOutputStream {

	public IRODSFileOutputStream(IRODSFile file) throws IOException {
		super(file.local);
	}
}
