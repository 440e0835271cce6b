/*
 * Fetches the stored delegation credential for the requesting user and data source from the SSO
 * agent. It wraps that credential together with the SSO session id. Anonymous requests, requests
 * without authentication data and users with no stored credential all get null.
 */
package brinodex.adapter.connectors.unicore;

import org.apache.camel.Exchange;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;
import brinodex.adapter.core.Utils;
import brinodex.adapter.core.security.AuthData;
import brinodex.adapter.core.security.SSOUserPrincipal;
import brinodex.security.sso.commons.credentials.CredentialData;

public class UNICORESSOCredentialsProvider implements Constants {

	private static final Logger logger = Logger.getLogger(UNICORESSOCredentialsProvider.class);
	
	public UNICORECredentials getCredential(Exchange exchange)throws Exception{
		
        AuthData auth = exchange.getIn().getHeader(REQUEST_AUTHDATA, AuthData.class);
        
        if(auth==null || auth.isAnonymous()){
        	return null;
        }
        
        // The cast requires the principal to be an SSOUserPrincipal, even when a user name is used
        // for the lookup.
        SSOUserPrincipal principal = (SSOUserPrincipal)auth.getPrincipal();
        String ssoSessionId = principal.getSessionId();
        
        String dataSource = exchange.getIn().getHeader(DATA_SOURCE_ID, String.class);
        // The credential name combines the server URL and data source id, and it is the key for
        // both lookups below.
        dataSource =Utils.createCredentialName(Config.getServerUrl(), dataSource);
        
        CredentialData data = null;
		UNICORECredentials creds = null;
        if(auth.getUserName() == null){  //we are using SSO, get credential with ssosessionid
           	data = Config.getSSOAgent().getCredential(ssoSessionId, dataSource);
        }else{ //otherwise get credential with the user name
           	data =Config.getSSOAgent().getCredential(auth.getUserName(), dataSource);
        }
        
        if(data!=null){
        	logger.info("Have UNICORE credentials for delegation from <" + auth + ">");
        	creds  = new UNICORECredentials(data);
        	// Stores the session id so it can later be passed on as a client security property.
        	creds.setSsoSessionID(ssoSessionId);
        }else{
        	logger.warn("No delegation tokens for <" + auth + ">");
        }
	  	return creds;
	}
}
