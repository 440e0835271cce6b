/*
 * Builds an Apache HttpClient that answers an authentication challenge from any host with one
 * user's name and password, and that gives up on a connection that stays silent.
 */
package brinodex.clients.http;

import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/** HTTP clients that log in to a server with a user's name and password. */
public class HttpClientProvider {
	/**
	 * Used for both the connect timeout and the read timeout, so each wait, connecting or reading,
	 * ends after 10 seconds.
	 */
	private static final int TIMEOUT_MS = 10000;

	public static DefaultHttpClient getHttpClient(String user, String password) {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(user, password));
		HttpConnectionParams.setConnectionTimeout(client.getParams(), TIMEOUT_MS);
		HttpConnectionParams.setSoTimeout(client.getParams(), TIMEOUT_MS);
		return client;
	}
}
