// Stand-in for the UNICORE grid client library (the version the code calls is not served on Maven Central, nor is a grid server had here):
// a trust delegation: a SAML 2 assertion by which a user lets the client act for them.
package eu.unicore.security.etd;

import xmlbeans.org.oasis.saml2.assertion.AssertionDocument;

public class TrustDelegation {
	private final AssertionDocument xml;

	public TrustDelegation(AssertionDocument xml) {
		this.xml = xml;
	}

	public AssertionDocument getXML() {
		return xml;
	}
}
