// Stand-in for the UNICORE grid client library (the version the code calls is not served on Maven Central, nor is a grid server had here):
// the properties of a file or folder of a storage.
package org.unigrids.services.atomic.types;

import java.util.Calendar;

public class GridFileType {
	private String path;
	private final boolean directory;
	private final long size;
	private final Calendar lastModified;

	public GridFileType(String path, boolean directory, long size, Calendar lastModified) {
		this.path = path;
		this.directory = directory;
		this.size = size;
		this.lastModified = lastModified;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	/** Whether the folder flag is given; a local storage always gives it. */
	public boolean isSetIsDirectory() {
		return true;
	}

	public boolean getIsDirectory() {
		return directory;
	}

	public long getSize() {
		return size;
	}

	public Calendar getLastModified() {
		return lastModified;
	}
}
