// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): an HTTP request as the engine sees it.
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public interface Request {
	enum Method { GET, HEAD, POST, PUT, DELETE, OPTIONS, PROPFIND, PROPPATCH, MKCOL, COPY, MOVE, LOCK, UNLOCK }

	/** The method, or null when it is none of Method. */
	Method getMethod();
	String getHeader(String name);
	/** The request URL; its path is the path handed to the ResourceFactory. */
	String getAbsoluteUrl();
	/** The path the client asked for; PROPFIND hrefs are written from it. */
	String getRequestURI();
	InputStream getInputStream() throws IOException;
	Map<String, String> getParams();
}
