// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): base of the checked exceptions resources throw.
package com.bradmcevoy.http.exceptions;

import com.bradmcevoy.http.Resource;

public abstract class MiltonException extends Exception {
	private final Resource resource;

	public MiltonException(Resource resource, String message) {
		super(message);
		this.resource = resource;
	}

	public Resource getResource() { return resource; }
}
