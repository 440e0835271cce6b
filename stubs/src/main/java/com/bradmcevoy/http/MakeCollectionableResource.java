// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a collection that makes sub-collections (MKCOL).
package com.bradmcevoy.http;

import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

public interface MakeCollectionableResource extends CollectionResource {
	CollectionResource createCollection(String newName) throws NotAuthorizedException, ConflictException, BadRequestException;
}
