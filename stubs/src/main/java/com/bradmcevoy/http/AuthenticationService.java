// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): Basic authentication of a request against its resource.
package com.bradmcevoy.http;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class AuthenticationService {
	/** The Auth of a Basic Authorization header (tag from Resource.authenticate), or null without one. */
	public Auth authenticate(Resource r, Request request) {
		String h = request.getHeader("Authorization");
		if (h == null || !h.regionMatches(true, 0, "Basic ", 0, 6)) return null;
		String s = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8);
		int i = s.indexOf(':');
		String user = i < 0 ? s : s.substring(0, i), pass = i < 0 ? "" : s.substring(i + 1);
		return new Auth(user, r.authenticate(user, pass));
	}

	public String getChallenge(Resource r) {
		String realm = r == null ? null : r.getRealm();
		return "Basic realm=\"" + (realm == null ? "WebDAV" : realm) + "\"";
	}
}
