// Stand-in for the single-sign-on client (the sign-in service is not had here): a stored
// credential is past its expiry.
package brinodex.security.sso.commons.exceptions;

public class CredentialExpiredException extends Exception {
	public CredentialExpiredException(String message) {
		super(message);
	}
}
