/*
 * Overrides the parent's credential handling by storing a fixed literal string in the inbound
 * message's CREDENTIALS header.
 */
package brinodex.adapter.frontend.mock;

import org.apache.camel.Exchange;

import brinodex.adapter.frontend.CredentialProcessor;

public class MockCredentialProcessor extends CredentialProcessor
{

	@Override
	public void process(Exchange exchange) throws Exception {
		String mockCredential = new String("secret");
		exchange.getIn().setHeader(CREDENTIALS, mockCredential);
	}

}
