package brinodex.adapter.core.security;

/**
 * User name and password for a data source.
 */
public class UsernamePasswordCredentials {
	private final String username;
	private final String password;

	public UsernamePasswordCredentials(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}
}
