/*
 * Resolves the data-source username and password for the caller of a Camel exchange. It reads the
 * AuthData header and builds a credential name from the configured server URL and the data-source
 * header. It then asks the SSO agent for stored credentials, keyed by user name or SSO session id.
 * Encrypted credentials are decrypted with a key from the configured keystore; missing credentials
 * become a 401 route exception, while anonymous or absent auth yields null.
 */
package brinodex.adapter.core.security;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Enumeration;

import javax.servlet.http.HttpServletResponse;

import org.apache.camel.Exchange;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;
import brinodex.adapter.core.Utils;
import brinodex.adapter.frontend.WNGRouteException;
import brinodex.security.sso.client.SSOAgent;
import brinodex.security.sso.commons.credentials.CredentialData;
import brinodex.security.sso.commons.exceptions.CredentialExpiredException;

public class UserPassSSOCredentialProvider implements Constants {

	private static final Logger logger = Logger.getLogger(UserPassSSOCredentialProvider.class);

	private SSOAgent agent;

	/**
	 * @return the agent
	 */
	public SSOAgent getAgent() {
		return agent;
	}

	/**
	 * @param agent
	 *            the agent to set
	 */
	public void setAgent(SSOAgent agent) {
		this.agent = agent;
	}

	public UsernamePasswordCredentials getCredential(Exchange exchange) throws Exception {
		// The agent is taken from Config on first use when none was injected, and kept for later
		// calls.
		if (agent == null) {
			agent = Config.getSSOAgent();
		}

		AuthData auth = exchange.getIn().getHeader(REQUEST_AUTHDATA, AuthData.class);
		// Absent or anonymous auth skips everything and returns null at the end.
		if (null != auth && !auth.isAnonymous()) {
			logger.info("Getting credentials for user <" + auth.getUserName() + ">");
			SSOUserPrincipal principal = (SSOUserPrincipal) auth.getPrincipal();
			String ssoSessionId = principal.getSessionId();

			String dataSource = exchange.getIn().getHeader(DATA_SOURCE_ID, String.class);
			// The raw data-source id is combined with the configured server URL to form the
			// agent's credential name.
			dataSource = Utils.createCredentialName(Config.getServerUrl(), dataSource);

			logger.info("Using SSO Agent " + agent + " to retrieve credentials for session '" + ssoSessionId + "' for dataSource '" + dataSource + "'.");

			// get the credentials from the agent, keyed by session id or user name
			CredentialData data = null;
			// With no user name the SSO session id is the lookup key; otherwise the user name is.
			if (auth.getUserName() == null) {
				logger.info("Using SSO Agent " + agent + " to retrieve credentials for session '" + ssoSessionId + "' for dataSource '" + dataSource + "'.");
				data = agent.getCredential(ssoSessionId, dataSource);
			} else {
				logger.info("Using SSO Agent " + agent + " to retrieve credentials for user '" + auth.getUserName() + " ' for dataSource '" + dataSource + "'.");
				data = agent.getCredential(auth.getUserName(), dataSource);

			}

			Key privateKey = null;
			KeyStore rks = null;
			String datasourcePassword = null;
			if (data != null) {
				if (data.isCredentialEncrypted()) {
					try {
						rks = KeyStore.getInstance(KeyStore.getDefaultType());
						try (FileInputStream fis = new FileInputStream(Config.getKeystoreFile())) {
							rks.load(fis, Config.getKeystorePassword().toCharArray());
						}
						// Set when no alias is configured or the alias is not a key entry;
						// privateKey then stays null.
						boolean logAlias = false;
						if (Config.getKeystoreAlias() != null) {
							if (rks.isKeyEntry(Config.getKeystoreAlias())) {
								if (Config.getKeystorePassword() != null) {
									privateKey = rks.getKey(Config.getKeystoreAlias(), Config.getKeystorePassword().toCharArray());
								} else {
									logger.error("No password to access keystore configured!");
								}
							} else {
								logAlias = true;
							}
						} else {
							logAlias = true;
						}

						if (logAlias) {
							// Lists every alias joined by "; ", so aliases a and b give "...are:
							// a; b". An empty keystore leaves just the prefix text.
							String aliasesStr = "You have to configure the alias of the  key to use. Aliases in your keystore are: ";
							Enumeration<String> aliasesEnu = rks.aliases();
							if (aliasesEnu.hasMoreElements()) {
								aliasesStr += aliasesEnu.nextElement();
							}

							while (aliasesEnu.hasMoreElements()) {
								aliasesStr += "; " + aliasesEnu.nextElement();
							}

							logger.warn(aliasesStr);
						}

						// privateKey may be null here, when the alias check failed or no password
						// was configured.
						datasourcePassword = data.getCredentials(String.class, privateKey);
					} catch (KeyStoreException e) {
						// These failures are only logged, so datasourcePassword stays null and a
						// credential with a null password is still returned below.
						// UnrecoverableKeyException from getKey is not caught and propagates to
						// the caller.
						logger.error("Couldn't create keystore instance!");
					} catch (FileNotFoundException e) {
						logger.error("The specified keystore file " + Config.getKeystoreFile() + " doesn't exist!");
					} catch (IOException e) {
						logger.error("Couldn't access keystore " + Config.getKeystoreFile() + "! Correct secret specified?");
					} catch (NoSuchAlgorithmException e) {
						logger.error("Couldn't access keystore " + Config.getKeystoreFile() + "! Correct secret specified?");
					} catch (CertificateException e) {
						logger.error("Couldn't access keystore " + Config.getKeystoreFile() + "! Correct secret specified?");
					} catch (CredentialExpiredException e) {
						logger.error("Credential has expired!");
					}

				} else {
					logger.warn("No Keystore settings in configuration! Credentials won't be encrypted.");
					// Unencrypted credentials are read directly, without a key.
					datasourcePassword = data.getCredentials(String.class);
				}
				// The user name comes from the stored credential, not from the request's auth
				// data.
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(data.getUserName(), datasourcePassword);
				if (auth.getUserName() == null) {
					logger.info("Have username/password credentials for session <" + principal.getSessionId() + ">");
				} else {
					logger.info("Have username/password credentials for user <" + auth.getUserName() + ">");
				}
				return creds;
			} else {
				logger.warn("No username/password available for <" + auth.getUserName() + ">");
				if (auth.getUserName() == null) {
					// No stored credential for this key ends the request with 401 Unauthorized.
					throw new WNGRouteException(HttpServletResponse.SC_UNAUTHORIZED, "No username/password available for session <" + principal.getSessionId() + ">");
				} else {
					throw new WNGRouteException(HttpServletResponse.SC_UNAUTHORIZED, "No username/password available for user <" + auth.getUserName() + ">");
				}
			}
		}
		return null;
	}
}
