// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): thrown by a resource.
package com.bradmcevoy.http.exceptions;

import com.bradmcevoy.http.Resource;

public class NotAuthorizedException extends MiltonException {
	public NotAuthorizedException(Resource resource) { super(resource, null); }
	public NotAuthorizedException(Resource resource, String message) { super(resource, message); }
}
