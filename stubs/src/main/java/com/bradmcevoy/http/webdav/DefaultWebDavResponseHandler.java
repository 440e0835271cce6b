// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): the WebDAV response handler.
package com.bradmcevoy.http.webdav;

import com.bradmcevoy.http.AuthenticationService;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.http11.DefaultHttp11ResponseHandler;
import com.bradmcevoy.http.values.ValueWriters;
import java.util.List;
import javax.xml.namespace.QName;

public class DefaultWebDavResponseHandler implements WebDavResponseHandler {
	private final DefaultHttp11ResponseHandler h;
	private final WebDavResourceTypeHelper types;
	private final PropFindXmlGenerator generator;

	public DefaultWebDavResponseHandler(ValueWriters valueWriters, AuthenticationService authenticationService) {
		this(new DefaultHttp11ResponseHandler(authenticationService), new WebDavResourceTypeHelper(), new PropFindXmlGenerator(valueWriters));
	}

	public DefaultWebDavResponseHandler(DefaultHttp11ResponseHandler h, WebDavResourceTypeHelper types, PropFindXmlGenerator generator) {
		this.h = h;
		this.types = types;
		this.generator = generator;
	}

	public void respondUnauthorised(Resource r, Response response, Request request) { h.respondUnauthorised(r, response, request); }
	public void respondNotFound(Response response, Request request) { h.respondNotFound(response, request); }
	public void respondMethodNotImplemented(Resource r, Response response, Request request) { h.respondMethodNotImplemented(r, response, request); }
	public void respondMethodNotAllowed(Resource r, Response response, Request request) { h.respondMethodNotAllowed(r, response, request); }
	public void respondBadRequest(Resource r, Response response, Request request) { h.respondBadRequest(r, response, request); }
	public void respondPreconditionFailed(Request request, Response response, Resource r) { h.respondPreconditionFailed(request, response, r); }
	public void respondConflict(Resource r, Response response, Request request, String message) { h.respondConflict(r, response, request, message); }
	public void respondServerError(Request request, Response response, String reason) { h.respondServerError(request, response, reason); }
	public List<QName> getResourceTypes(Resource r) { return types.getResourceTypes(r); }

	public void respondPropFind(List<PropFindResponse> responses, Response response, Request request) {
		response.setStatus(Response.Status.SC_MULTI_STATUS);
		response.setContentType("application/xml; charset=utf-8");
		generator.generate(responses, response.getOutputStream());
	}
}
