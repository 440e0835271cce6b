// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): the handler of one HTTP method.
package com.bradmcevoy.http;

import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

public interface Handler {
	void process(HttpManager manager, Request request, Response response)
			throws NotAuthorizedException, ConflictException, BadRequestException;
}
