// Stand-in for the single-sign-on client (the sign-in service is not had here): a login session.
package brinodex.security.sso.commons.session;

public class ClientSession {
	private final String sessionId, userName;

	public ClientSession(String sessionId, String userName) {
		this.sessionId = sessionId;
		this.userName = userName;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getUserName() {
		return userName;
	}
}
