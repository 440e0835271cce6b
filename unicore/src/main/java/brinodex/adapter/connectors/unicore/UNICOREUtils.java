/*
 * Builds the storage client's security properties from a location's keystore and truststore
 * settings and the user's delegation credentials. With no keystore configured, SSL is switched off
 * and the properties are returned at once, with no delegation or session id.
 */
package brinodex.adapter.connectors.unicore;

import de.fzj.unicore.uas.security.ClientProperties;

import eu.unicore.security.etd.TrustDelegation;
import eu.unicore.security.util.client.IClientProperties;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class UNICOREUtils {

	public static final String SSO_SESSION_ID = "ssoSessionID";
	
	private UNICOREUtils(){}

	public static IClientProperties getSecurityProperties(UNICORELocationBase location, UNICORECredentials credentials)throws Exception{
		
		// SSL starts enabled and is turned off only when no keystore is configured.
		ClientProperties sp = new ClientProperties();
		sp.setProperty("unicore.wsrflite.ssl", "true");
		String keystore = location.getKeystore();
		if (keystore == null) {
			sp.setProperty("unicore.wsrflite.ssl", "false");
			return sp;
		}
		// check keystore
		File keystoreFile = new File(keystore);
		// A missing or unreadable keystore fails early with an IOException naming the absolute
		// path.
		if (!keystoreFile.exists() || !(keystoreFile.canRead())) {
			throw new IOException("Keystore file " + keystoreFile.getAbsolutePath() + " does not exist or is not readable.");
		}
		sp.setProperty("unicore.wsrflite.ssl.keystore", keystore);
		sp.setProperty("unicore.wsrflite.ssl.keypass", location.getKeystorePassword());
		
		String alias = location.getKeystoreAlias();
		if (alias != null) {
			sp.setProperty("unicore.wsrflite.ssl.keyalias", alias);
		}
		
		// The keystore type defaults to jks.
		String type = location.getKeystoreType();
		if (type == null) {
			type = "jks";
		}
		sp.setProperty("unicore.wsrflite.ssl.keytype", type);
		
		// check truststore
		String truststore = location.getTruststore();
		
		if (truststore != null) {
			File truststoreFile = new File(truststore);
			if (!truststoreFile.exists() || !(truststoreFile.canRead())) {
				throw new IOException("Truststore file does not exist or is not readable.");
			}
			sp.setProperty("unicore.wsrflite.ssl.truststore", truststore);
			sp.setProperty("unicore.wsrflite.ssl.truststorepass", location.getTruststorePassword());
			sp.setProperty("unicore.wsrflite.ssl.truststoretype", "jks");
		} else {// keystore == truststore
			// Without a separate truststore, the keystore also serves as trust store, with its
			// password and type.
			sp.setProperty("unicore.wsrflite.ssl.truststore", keystore);
			sp.setProperty("unicore.wsrflite.ssl.truststorepass", location.getKeystorePassword());
			sp.setProperty("unicore.wsrflite.ssl.truststoretype", type);
		}
		// Delegation is set up only when the location asks for it and credentials exist; getTd
		// parses the stored assertion, and parse errors propagate.
		if (location.isNeedDelegation()) {
			if(credentials!=null){
				// enable trust delegation
				sp.getETDSettings().setExtendTrustDelegation(true);
				List<TrustDelegation> tdTokens = credentials.getTd();
				if (tdTokens != null) {
					sp.getETDSettings().setTrustDelegationTokens(tdTokens);
				}
			}
		}
		// The SSO session id is passed as a custom property whether or not delegation is enabled.
		if(credentials!=null && credentials.getSsoSessionID()!=null){
			sp.setProperty(SSO_SESSION_ID, credentials.getSsoSessionID());
		}
		return sp;
	}
}
