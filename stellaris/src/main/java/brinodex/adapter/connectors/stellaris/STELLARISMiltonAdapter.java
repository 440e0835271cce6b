/*
 * Bridges a Camel exchange to the STELLARIS WebDAV layer. Credentials come from the user/password
 * SSO provider. Each getResourceFactory call builds a new STELLARISResourceFactory from the
 * location, request context and credentials found in the in-message headers.
 */
package brinodex.adapter.connectors.stellaris;

import com.bradmcevoy.http.ResourceFactory;

import org.apache.camel.Exchange;

import brinodex.adapter.core.Constants;
import brinodex.adapter.core.security.UserPassSSOCredentialProvider;
import brinodex.adapter.core.security.UsernamePasswordCredentials;
import brinodex.adapter.frontend.WNGMiltonAdapter;

public class STELLARISMiltonAdapter implements WNGMiltonAdapter, Constants {

    /**
     * One provider instance per adapter, reused for every exchange the adapter handles.
     */
    UserPassSSOCredentialProvider credentialProc = new UserPassSSOCredentialProvider();

    public UsernamePasswordCredentials getCredentials(Exchange exchange)
            throws Exception {

        return credentialProc.getCredential(exchange);

    }

    public ResourceFactory getResourceFactory(Exchange exchange)
            throws Exception {
        STELLARISLocation location = exchange.getIn().getHeader(LOCATION, STELLARISLocation.class);
        String context = exchange.getIn().getHeader(REQUEST_CONTEXT, String.class);
        UsernamePasswordCredentials credentials = exchange
                .getIn().getHeader(CREDENTIALS,
                UsernamePasswordCredentials.class);
        return new STELLARISResourceFactory(location, credentials, context);

    }
}
