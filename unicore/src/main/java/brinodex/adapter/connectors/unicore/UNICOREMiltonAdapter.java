/*
 * Connects the adapter framework to UNICORE. Credentials are looked up through the SSO provider,
 * and for each exchange a resource factory is built from the location, credentials and request
 * context read from message headers.
 */
package brinodex.adapter.connectors.unicore;

import com.bradmcevoy.http.ResourceFactory;

import org.apache.camel.Exchange;

import brinodex.adapter.core.Constants;
import brinodex.adapter.frontend.WNGMiltonAdapter;
import brinodex.adapter.locator.Location;

public class UNICOREMiltonAdapter implements WNGMiltonAdapter, Constants {
	
    UNICORESSOCredentialsProvider provider = new UNICORESSOCredentialsProvider();
    
	@Override
	public Object getCredentials(Exchange exchange) throws Exception {
		return provider.getCredential(exchange);
	}

	@Override
	public ResourceFactory getResourceFactory(Exchange exchange) throws Exception {
		Location location = exchange.getIn().getHeader(LOCATION, Location.class);
		String fullPath = exchange.getIn().getHeader(REQUEST_FULL_PATH, String.class);
		String context = exchange.getIn().getHeader(REQUEST_CONTEXT, String.class);
		
		UNICORECredentials credentials = exchange.getIn().getHeader(CREDENTIALS,UNICORECredentials.class);
		// A missing location fails the request. The cast means any other location type throws
		// ClassCastException. Credentials may be null for anonymous users.
		if(location==null){
			throw new Exception("No location found for path "+fullPath);
		}else{
    		return new UNICOREResourceFactory((UNICORELocation)location, credentials, context);
		}	
	}
}
