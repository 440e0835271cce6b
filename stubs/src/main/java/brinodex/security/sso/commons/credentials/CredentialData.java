// Stand-in for the single-sign-on client (the sign-in service is not had here): a stored
// data-source credential, its secret plain or encrypted (base64 of RSA/ECB/PKCS1Padding ciphertext).
package brinodex.security.sso.commons.credentials;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.time.Instant;
import java.util.Base64;

import javax.crypto.Cipher;

import brinodex.security.sso.commons.exceptions.CredentialExpiredException;

public class CredentialData {
	private final String userName;
	private final Instant expiry;
	private String secret;
	private boolean encrypted;

	public CredentialData(String userName, String secret, boolean encrypted, Instant expiry) {
		this.userName = userName;
		this.secret = secret;
		this.encrypted = encrypted;
		this.expiry = expiry;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isCredentialEncrypted() {
		return encrypted;
	}

	/** The secret as stored (still encrypted if it was stored encrypted). */
	public <T> T getCredentials(Class<T> type) throws CredentialExpiredException {
		if (expiry != null && Instant.now().isAfter(expiry)) throw new CredentialExpiredException("Credential expired at " + expiry);
		return type.cast(secret);
	}

	/** The secret, decrypted with the private key when stored encrypted. */
	public <T> T getCredentials(Class<T> type, Key key) throws CredentialExpiredException, GeneralSecurityException {
		String s = getCredentials(String.class);
		if (!encrypted) return type.cast(s);
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.DECRYPT_MODE, key);
		return type.cast(new String(c.doFinal(Base64.getDecoder().decode(s.trim())), StandardCharsets.UTF_8));
	}

	/** Replaces the secret with a plain one (kept in memory only). */
	public void setCredentials(String plain) {
		secret = plain;
		encrypted = false;
	}
}
