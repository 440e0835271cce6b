package brinodex.adapter.connectors.irods;

import com.bradmcevoy.http.ResourceFactory;

import org.apache.camel.Exchange;

import brinodex.adapter.core.Constants;
import brinodex.adapter.core.security.UserPassSSOCredentialProvider;
import brinodex.adapter.core.security.UsernamePasswordCredentials;
import brinodex.adapter.frontend.WNGMiltonAdapter;

/**
 * The IRODSMiltonAdapter manages the generation of resources from an IRODSLocation.
 * It also handles the credentials given by the user in order to create a connection with the IRODS data grid.
 * 
 */
public class IRODSMiltonAdapter implements WNGMiltonAdapter, Constants {

  // SSO plugin for authentication
  UserPassSSOCredentialProvider credentialProc = new UserPassSSOCredentialProvider();

  /**
   * Implementation of getCredentials.
   *
   * @param exchange
   * @return UsernamePasswordCredentials
   * @throws Exception
   */
  @Override
  public UsernamePasswordCredentials getCredentials(Exchange exchange) throws Exception {
    // Credential lookup is delegated to the SSO provider. This adapter stores no credentials
    // itself.
    return credentialProc.getCredential(exchange);
  }

  /**
   * Implementation of getResourceFactory.
   *
   * @param exchange
   */
  public ResourceFactory getResourceFactory(Exchange exchange) throws Exception {
    // Fetch the location from header
    IRODSLocation location = exchange.getIn().getHeader(LOCATION, IRODSLocation.class);
    // Fetch the request main base context
    String context = exchange.getIn().getHeader(REQUEST_CONTEXT, String.class);
    // Fetch the credentials from header
    UsernamePasswordCredentials credentials = exchange.getIn()
    		.getHeader(CREDENTIALS, UsernamePasswordCredentials.class);
    // A new factory, and so a new iRODS account, is built for each exchange. It uses the
    // "location", "request.context" and "credentials" headers. A missing credentials or location
    // header fails inside the factory constructor.
    return new IRODSResourceFactory(location, credentials, context);
  }

}
