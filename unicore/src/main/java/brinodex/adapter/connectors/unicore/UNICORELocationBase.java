/*
 * Holds the connection settings of a UNICORE storage as mutable fields with plain getters and
 * setters. Nothing here checks, opens or combines the values, so callers read them exactly as they
 * were set. The endpoint URL and the endpoint reference are stored side by side, and neither is
 * derived from the other.
 */
package brinodex.adapter.connectors.unicore;

import org.w3.x2005.x08.addressing.EndpointReferenceType;

import brinodex.adapter.locator.Location;

/**
 * A UNICORE storage: its endpoint (URL or reference), the client keystore and truststore, and whether
 * the storage is used through the user's trust delegation. Without a keystore the client uses no SSL.
 */
public abstract class UNICORELocationBase extends Location {
	/**
	 * Null until setEndpointURL is called; setting it leaves endpointReferenceType unchanged.
	 */
	private String endpointURL;
	/**
	 * Kept apart from endpointURL; neither setter fills the other, so the two can disagree.
	 */
	private EndpointReferenceType endpointReferenceType;
	/**
	 * Each is null until set; the setters store values as given, without checking that the paths
	 * exist or that the passwords open the stores.
	 */
	private String keystore, keystorePassword, keystoreAlias, keystoreType, truststore, truststorePassword;
	/**
	 * False unless setNeedDelegation(true) is called.
	 */
	private boolean needDelegation;

	public UNICORELocationBase(String name) {
		super(name);
	}

	/**
	 * Overrides Location's accessor so it returns the URL stored here.
	 */
	@Override
	public String getEndpointURL() {
		return endpointURL;
	}

	public void setEndpointURL(String endpointURL) {
		this.endpointURL = endpointURL;
	}

	public EndpointReferenceType getEndpointReferenceType() {
		return endpointReferenceType;
	}

	public void setEndpointReferenceType(EndpointReferenceType endpointReferenceType) {
		this.endpointReferenceType = endpointReferenceType;
	}

	public String getKeystore() {
		return keystore;
	}

	public void setKeystore(String keystore) {
		this.keystore = keystore;
	}

	public String getKeystorePassword() {
		return keystorePassword;
	}

	public void setKeystorePassword(String keystorePassword) {
		this.keystorePassword = keystorePassword;
	}

	public String getKeystoreAlias() {
		return keystoreAlias;
	}

	public void setKeystoreAlias(String keystoreAlias) {
		this.keystoreAlias = keystoreAlias;
	}

	public String getKeystoreType() {
		return keystoreType;
	}

	public void setKeystoreType(String keystoreType) {
		this.keystoreType = keystoreType;
	}

	public String getTruststore() {
		return truststore;
	}

	public void setTruststore(String truststore) {
		this.truststore = truststore;
	}

	public String getTruststorePassword() {
		return truststorePassword;
	}

	public void setTruststorePassword(String truststorePassword) {
		this.truststorePassword = truststorePassword;
	}

	public boolean isNeedDelegation() {
		return needDelegation;
	}

	public void setNeedDelegation(boolean needDelegation) {
		this.needDelegation = needDelegation;
	}
}
