// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a resource that can be moved (MOVE).
package com.bradmcevoy.http;

import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

public interface MoveableResource extends Resource {
	void moveTo(CollectionResource dest, String name) throws ConflictException, NotAuthorizedException, BadRequestException;
}
