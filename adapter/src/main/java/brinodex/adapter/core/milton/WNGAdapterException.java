package brinodex.adapter.core.milton;

import com.bradmcevoy.http.Response;

/**
 * Unchecked exception of a connector, answered by WNGFilter with its own status and reason.
 */
public class WNGAdapterException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final Response.Status status;

	public WNGAdapterException(String reason) {
		this(Response.Status.SC_INTERNAL_SERVER_ERROR, reason);
	}

	public WNGAdapterException(Response.Status status, String reason) {
		super(reason);
		this.status = status;
	}

	public Response.Status getStatus() {
		return status;
	}

	public String getReason() {
		return getMessage();
	}
}
