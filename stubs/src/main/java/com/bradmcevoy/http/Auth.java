// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): the credentials of a request.
package com.bradmcevoy.http;

public class Auth {
	private final String user;
	private final Object tag;

	public Auth(String user, Object tag) {
		this.user = user;
		this.tag = tag;
	}

	public String getUser() { return user; }
	/** What Resource.authenticate returned; null when the login failed. */
	public Object getTag() { return tag; }
}
