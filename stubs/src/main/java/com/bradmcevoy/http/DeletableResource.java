// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a resource that can be deleted (DELETE).
package com.bradmcevoy.http;

import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

public interface DeletableResource extends Resource {
	void delete() throws NotAuthorizedException, ConflictException, BadRequestException;
}
