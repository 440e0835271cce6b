// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): writes the plain HTTP answers.
package com.bradmcevoy.http.http11;

import com.bradmcevoy.http.AuthenticationService;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.Response.Status;
import com.bradmcevoy.http.XmlWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DefaultHttp11ResponseHandler {
	private final AuthenticationService authenticationService;

	public DefaultHttp11ResponseHandler(AuthenticationService authenticationService) {
		this.authenticationService = authenticationService;
	}

	public void respond(Response response, Status status, String html) {
		if (html == null) html = "<html><body><h1>" + status.code + "</h1></body></html>";
		response.setStatus(status);
		response.setContentType("text/html");
		try {
			response.getOutputStream().write(html.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private void page(Response response, Status status, String title) {
		respond(response, status, "<html><body><h1>" + XmlWriter.escape(title) + " (" + status.code + ")</h1></body></html>");
	}

	public void respondUnauthorised(Resource r, Response response, Request request) {
		response.setHeader("WWW-Authenticate", authenticationService.getChallenge(r));
		page(response, Status.SC_UNAUTHORIZED, "Unauthorised");
	}

	public void respondNotFound(Response response, Request request) { page(response, Status.SC_NOT_FOUND, "Not Found"); }
	public void respondMethodNotImplemented(Resource r, Response response, Request request) { page(response, Status.SC_NOT_IMPLEMENTED, "Not Implemented"); }
	public void respondMethodNotAllowed(Resource r, Response response, Request request) { page(response, Status.SC_METHOD_NOT_ALLOWED, "Method Not Allowed"); }
	public void respondBadRequest(Resource r, Response response, Request request) { page(response, Status.SC_BAD_REQUEST, "Bad Request"); }
	public void respondPreconditionFailed(Request request, Response response, Resource r) { page(response, Status.SC_PRECONDITION_FAILED, "Precondition Failed"); }
	public void respondConflict(Resource r, Response response, Request request, String html) { respond(response, Status.SC_CONFLICT, html); }
	public void respondServerError(Request request, Response response, String html) { respond(response, Status.SC_INTERNAL_SERVER_ERROR, html); }
}
