// Stand-in for the iRODS client library (not served on Maven Central): a file or collection at a grid path.
package edu.sdsc.grid.io;

import java.io.IOException;

public abstract class GeneralFile {

	protected final String path;

	/** path: the grid path, kept with single slashes and no trailing slash. */
	protected GeneralFile(String path) {
		path = path.replaceAll("/+", "/");
		this.path = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	public String getPath() {
		return path;
	}

	public String getName() {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public abstract boolean isDirectory();

	/** The value of a system attribute of this file, e.g. "file size". */
	public abstract String firstQueryResult(String field) throws IOException;
}
