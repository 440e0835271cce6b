// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): the last filter: runs the method handler and answers its exceptions.
package com.bradmcevoy.http;

import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;
import com.bradmcevoy.http.webdav.WebDavResponseHandler;

public class StandardFilter implements Filter {
	public void process(FilterChain chain, Request request, Response response) {
		HttpManager m = chain.getHttpManager();
		WebDavResponseHandler rh = m.getResponseHandler();
		try {
			Handler h = m.getMethodHandler(request.getMethod());
			if (h == null) rh.respondMethodNotImplemented(null, response, request);
			else h.process(m, request, response);
		} catch (BadRequestException e) {
			rh.respondBadRequest(e.getResource(), response, request);
		} catch (ConflictException e) {
			rh.respondConflict(e.getResource(), response, request, e.getMessage());
		} catch (NotAuthorizedException e) {
			rh.respondUnauthorised(e.getResource(), response, request);
		} catch (RuntimeException e) {
			rh.respondServerError(request, response, e.toString());
		} finally {
			response.close();
		}
	}
}
