/*
 * Connects the SQL connector to the frontend. Credentials come from a single-sign-on user/password
 * provider. Each exchange gets a new resource factory built from the location, request context and
 * credentials stored in the Camel message headers.
 */
package brinodex.adapter.connectors.sql;

import com.bradmcevoy.http.ResourceFactory;

import org.apache.camel.Exchange;

import brinodex.adapter.core.Constants;
import brinodex.adapter.core.security.UserPassSSOCredentialProvider;
import brinodex.adapter.core.security.UsernamePasswordCredentials;
import brinodex.adapter.frontend.WNGMiltonAdapter;
import brinodex.adapter.locator.Location;

/**
 * Specific implementation of the SQL adapter.
 *
 */
public class SQLMiltonAdapter implements WNGMiltonAdapter, Constants {
	
	UserPassSSOCredentialProvider credentialProc = new UserPassSSOCredentialProvider();
	
	@Override
	public UsernamePasswordCredentials getCredentials(Exchange exchange) throws Exception {
		return credentialProc.getCredential(exchange);
	}
	
	public ResourceFactory getResourceFactory(Exchange exchange) throws Exception {
		// The header is read as a Location and then cast, so requests routed here must carry an
		// SQLLocation.
		SQLLocation location = (SQLLocation) exchange.getIn().getHeader(LOCATION, Location.class);
		String context = exchange.getIn().getHeader(REQUEST_CONTEXT, String.class);
		UsernamePasswordCredentials credentials = exchange.getIn().getHeader(CREDENTIALS, UsernamePasswordCredentials.class);
		return new SQLResourceFactory(location, credentials, context);
	}
}
