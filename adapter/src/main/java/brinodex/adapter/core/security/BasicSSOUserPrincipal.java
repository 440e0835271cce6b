/*
 * Pairs a user name with an SSO session id; both are fixed at construction and returned unchanged
 * by the two SSOUserPrincipal getters.
 */
package brinodex.adapter.core.security;

/**
 * A user name bound to an SSO session.
 */
public class BasicSSOUserPrincipal implements SSOUserPrincipal {
	private final String name;
	private final String sessionId;

	public BasicSSOUserPrincipal(String name, String sessionId) {
		this.name = name;
		this.sessionId = sessionId;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}
}
