/*
 * Wraps a stored credential record that holds one serialized trust delegation assertion,
 * converting between that string and the list form the storage client uses, and carries the SSO
 * session identifier beside it.
 */
package brinodex.adapter.connectors.unicore;

import eu.unicore.security.etd.TrustDelegation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import brinodex.security.sso.commons.credentials.CredentialData;

import xmlbeans.org.oasis.saml2.assertion.AssertionDocument;

public class UNICORECredentials {

	private final CredentialData creds; 
	private String ssoSessionID = null;

	public UNICORECredentials(CredentialData creds){
		this.creds = creds;
	}
	/**
	 * Parses the stored string as a SAML assertion on every call and returns it as a one-element
	 * list; parse failures propagate to the caller.
	 */
	public List<TrustDelegation> getTd() throws Exception {
		String tdString = creds.getCredentials(String.class);
		AssertionDocument ad = AssertionDocument.Factory.parse(tdString);
		TrustDelegation td = new TrustDelegation(ad);
		List<TrustDelegation> list = new ArrayList<TrustDelegation>();
		list.add(td);
		return list;
	}
	
	public void setTd(List<TrustDelegation> td) throws Exception {
		// Only one token can be stored as a single string, so any other list size is rejected.
		if(td.size()!=1){
			throw new IOException("Only single step delegation is supported");
		}
		creds.setCredentials(td.get(0).getXML().toString());
	}
	public String getSsoSessionID() {
		return ssoSessionID;
	}
	
	public void setSsoSessionID(String ssoSessionID) {
		this.ssoSessionID = ssoSessionID;
	}
}
