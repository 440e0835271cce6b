/*
 * Plugs the metadata connector into the WebDAV front end. Credentials come from the single sign-on
 * provider, and each resource factory is built from the location and credentials that earlier
 * route steps stored as message headers on the exchange.
 */
package brinodex.adapter.connectors.mds;

import com.bradmcevoy.http.ResourceFactory;

import org.apache.camel.Exchange;

import brinodex.adapter.core.Constants;
import brinodex.adapter.core.security.UserPassSSOCredentialProvider;
import brinodex.adapter.core.security.UsernamePasswordCredentials;
import brinodex.adapter.frontend.WNGMiltonAdapter;

public class MDSMiltonAdapter implements WNGMiltonAdapter, Constants {

	UserPassSSOCredentialProvider credentialProc = new UserPassSSOCredentialProvider();

	public UsernamePasswordCredentials getCredentials(Exchange exchange) throws Exception {
		return credentialProc.getCredential(exchange);
	}

	public ResourceFactory getResourceFactory(Exchange exchange) throws Exception {
		// Get the Location
		MDSLocation location = exchange.getIn().getHeader(LOCATION, MDSLocation.class);
		// Get the Credentials
		UsernamePasswordCredentials credentials = exchange.getIn().getHeader(CREDENTIALS, UsernamePasswordCredentials.class);

		// A new factory is built for each exchange, so location and credentials are not shared
		// between requests.
		return new MDSResourceFactory(location, credentials);
	}

}
