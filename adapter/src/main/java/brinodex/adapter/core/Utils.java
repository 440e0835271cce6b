package brinodex.adapter.core;

public class Utils {
	
	/**
	 * Replaces forward-slashes with dots and # with dots
	 * 
	 * @param credentialName
	 * @return
	 */
	public static String formatCredentialName(String credentialName) {
		return credentialName.replace("/", ".").replace("#", ".");
	}
	
	public static String createCredentialName(String webDavFrontend, String datasourceName) {
		webDavFrontend=webDavFrontend.split("://")[1];
		return formatCredentialName(webDavFrontend+"."+datasourceName);
	}

}
