// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): an HTTP response as the engine sees it.
package com.bradmcevoy.http;

import java.io.OutputStream;

public interface Response {
	enum Status {
		SC_OK(200), SC_CREATED(201), SC_NO_CONTENT(204), SC_MULTI_STATUS(207), SC_MOVED_TEMPORARILY(302),
		SC_BAD_REQUEST(400), SC_UNAUTHORIZED(401), SC_FORBIDDEN(403), SC_NOT_FOUND(404), SC_METHOD_NOT_ALLOWED(405),
		SC_CONFLICT(409), SC_PRECONDITION_FAILED(412), SC_UNSUPPORTED_MEDIA_TYPE(415), SC_LOCKED(423),
		SC_INTERNAL_SERVER_ERROR(500), SC_NOT_IMPLEMENTED(501), SC_SERVICE_UNAVAILABLE(503), SC_INSUFFICIENT_STORAGE(507);

		public final int code;

		Status(int code) { this.code = code; }
	}

	void setStatus(Status status);
	void setHeader(String name, String value);
	void setContentType(String type);
	OutputStream getOutputStream();
	void close();
}
