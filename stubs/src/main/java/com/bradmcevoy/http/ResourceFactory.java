// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): finds the resource for a path.
package com.bradmcevoy.http;

public interface ResourceFactory {
	Resource getResource(String host, String path);

	/** The WebDAV compliance classes answered in the DAV header of OPTIONS. */
	default String getSupportedLevels() {
		return "1,2";
	}
}
