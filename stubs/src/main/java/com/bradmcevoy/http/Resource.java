// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a resource the server exposes.
package com.bradmcevoy.http;

import java.util.Date;

public interface Resource {
	String getUniqueId();
	String getName();
	/** Returns a tag for the user, or null when the credentials are wrong. */
	Object authenticate(String user, String password);
	boolean authorise(Request request, Request.Method method, Auth auth);
	String getRealm();
	Date getModifiedDate();
	String checkRedirect(Request request);
}
