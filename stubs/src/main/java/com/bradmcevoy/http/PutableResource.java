// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a collection that takes new files (PUT).
package com.bradmcevoy.http;

import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;
import java.io.IOException;
import java.io.InputStream;

public interface PutableResource extends CollectionResource {
	Resource createNew(String newName, InputStream in, Long length, String contentType)
			throws IOException, ConflictException, NotAuthorizedException, BadRequestException;
}
