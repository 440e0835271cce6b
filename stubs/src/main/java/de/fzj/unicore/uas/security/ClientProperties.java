// Stand-in for the UNICORE grid client library (the version the code calls is not served on Maven Central, nor is a grid server had here):
// the client's security settings: named properties and the trust-delegation settings.
package de.fzj.unicore.uas.security;

import eu.unicore.security.etd.TrustDelegation;
import eu.unicore.security.util.client.IClientProperties;
import java.util.List;
import java.util.Properties;

public class ClientProperties extends Properties implements IClientProperties {
	private final ETDSettings etd = new ETDSettings();

	public ETDSettings getETDSettings() {
		return etd;
	}

	/** Whether the client acts for a user, and the assertions that delegate the user's trust to it. */
	public static class ETDSettings {
		private boolean extend;
		private List<TrustDelegation> tokens;

		public void setExtendTrustDelegation(boolean extend) {
			this.extend = extend;
		}

		public void setTrustDelegationTokens(List<TrustDelegation> tokens) {
			this.tokens = tokens;
		}
	}
}
