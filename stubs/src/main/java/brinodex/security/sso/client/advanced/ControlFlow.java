// Stand-in for the single-sign-on client (the sign-in service is not had here): what the agent
// asks the caller to do with a request.
package brinodex.security.sso.client.advanced;

public class ControlFlow {
	public static final int CONTINUE = 0, REDIRECT = 2;
	private final int status;
	private final String url;

	public ControlFlow(int status, String url) {
		this.status = status;
		this.url = url;
	}

	public int getStatus() {
		return status;
	}

	public String getURL() {
		return url;
	}
}
