package brinodex.adapter.core.security;

import java.security.Principal;

/**
 * The caller of a request: its principal and, for a Basic login, its user name.
 */
public class AuthData {
	private Principal principal;
	private String userName;

	public Principal getPrincipal() {
		return principal;
	}

	public void setPrincipal(Principal principal) {
		this.principal = principal;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public boolean isAnonymous() {
		return principal == null;
	}
}
