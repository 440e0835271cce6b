// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): thrown by a resource for a malformed request.
package com.bradmcevoy.http.exceptions;

import com.bradmcevoy.http.Resource;

public class BadRequestException extends MiltonException {
	public BadRequestException(Resource resource) { super(resource, null); }
	public BadRequestException(Resource resource, String reason) { super(resource, reason); }
	public String getReason() { return getMessage(); }
}
