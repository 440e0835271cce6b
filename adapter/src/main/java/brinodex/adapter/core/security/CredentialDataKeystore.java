/*
 * Holds the three values that locate the decrypting key: the keystore's file path, its password
 * and the alias of the entry. All three are fixed at construction and only read back.
 */
package brinodex.adapter.core.security;

/**
 * The keystore whose key decrypts data-source credentials stored encrypted.
 */
public class CredentialDataKeystore {
	private final String keystoreFile;
	private final String keystorePassword;
	private final String keystoreAlias;

	public CredentialDataKeystore(String keystoreFile, String keystorePassword, String keystoreAlias) {
		this.keystoreFile = keystoreFile;
		this.keystorePassword = keystorePassword;
		this.keystoreAlias = keystoreAlias;
	}

	public String getKeystoreFile() {
		return keystoreFile;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	public String getKeystoreAlias() {
		return keystoreAlias;
	}
}
