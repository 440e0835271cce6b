// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a resource that can be copied (COPY).
package com.bradmcevoy.http;

import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

public interface CopyableResource extends Resource {
	void copyTo(CollectionResource toCollection, String name) throws NotAuthorizedException, BadRequestException, ConflictException;
}
