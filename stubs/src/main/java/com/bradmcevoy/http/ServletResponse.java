// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a Response over a servlet response.
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import javax.servlet.http.HttpServletResponse;

public class ServletResponse implements Response {
	private static final ThreadLocal<HttpServletResponse> current = new ThreadLocal<>();
	private final HttpServletResponse r;

	public ServletResponse(HttpServletResponse r) {
		this.r = r;
		current.set(r);
	}

	/** The servlet response of the request this thread serves. */
	public static HttpServletResponse getResponse() { return current.get(); }

	public void setStatus(Status status) { r.setStatus(status.code); }
	public void setHeader(String name, String value) { r.setHeader(name, value); }
	public void setContentType(String type) { r.setContentType(type); }

	public OutputStream getOutputStream() {
		try {
			return r.getOutputStream();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void close() {
		try {
			r.getOutputStream().flush();
		} catch (IOException | IllegalStateException e) {
			// nothing was written or the stream is gone
		}
	}
}
