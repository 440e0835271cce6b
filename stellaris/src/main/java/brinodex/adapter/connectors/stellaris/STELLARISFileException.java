/*
 * Checked IOException for STELLARIS HTTP calls. It either wraps a lower-level exception as its
 * cause, or carries the URI, status code and reason phrase of a non-2xx response.
 */
package brinodex.adapter.connectors.stellaris;

import java.io.IOException;

public class STELLARISFileException extends IOException {

	private static final long serialVersionUID = 1L;

	private int statusCode;
	private String responsePhrase;
	private String uri;

	/**
	 * With the cause-only form, statusCode stays 0 and uri and responsePhrase stay null.
	 */
	public STELLARISFileException(Exception exception) {
		initCause(exception);
	}

	public STELLARISFileException(String uri, int statusCode,
			String responsePhrase) {
		super(responsePhrase + ", statusCode: " + statusCode);
		this.uri = uri;
		this.statusCode = statusCode;
		this.responsePhrase = responsePhrase;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getResponsePhrase() {
		return responsePhrase;
	}

	public String getUri() {
		return uri;
	}

}
