// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): writes the answers of the engine.
package com.bradmcevoy.http.webdav;

import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.Response;
import java.util.List;
import javax.xml.namespace.QName;

public interface WebDavResponseHandler {
	void respondUnauthorised(Resource r, Response response, Request request);
	void respondNotFound(Response response, Request request);
	void respondMethodNotImplemented(Resource r, Response response, Request request);
	void respondMethodNotAllowed(Resource r, Response response, Request request);
	void respondBadRequest(Resource r, Response response, Request request);
	void respondPreconditionFailed(Request request, Response response, Resource r);
	void respondConflict(Resource r, Response response, Request request, String message);
	void respondServerError(Request request, Response response, String reason);
	/** 207 multistatus of the given responses. */
	void respondPropFind(List<PropFindResponse> responses, Response response, Request request);
	List<QName> getResourceTypes(Resource r);
}
