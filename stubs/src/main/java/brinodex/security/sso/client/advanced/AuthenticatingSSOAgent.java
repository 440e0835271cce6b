// Stand-in for the single-sign-on client (the sign-in service is not had here): the agent that
// lets requests with a logged-in session through and sends others to the login page.
package brinodex.security.sso.client.advanced;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brinodex.security.sso.client.SSOAgent;

public class AuthenticatingSSOAgent extends SSOAgent {
	public static final String SESSION = "SSO_SESSION_ID";

	public AuthenticatingSSOAgent(String file) throws IOException {
		super(file);
	}

	/** service: where the login page sends the user back; null means the request URL. */
	public ControlFlow authenticate(String loginURL, String service, HttpServletRequest request, HttpServletResponse response) {
		Cookie c = getCookie(request, SESSION);
		String id = c != null ? c.getValue() : request.getParameter(SESSION);
		if (isLoggedIn(id)) return new ControlFlow(ControlFlow.CONTINUE, null);
		if (service == null) {
			service = request.getRequestURL().toString();
			if (request.getQueryString() != null) service += "?" + request.getQueryString();
		}
		return new ControlFlow(ControlFlow.REDIRECT, loginURL + (loginURL.contains("?") ? "&" : "?")
				+ "service=" + URLEncoder.encode(service, StandardCharsets.UTF_8));
	}
}
