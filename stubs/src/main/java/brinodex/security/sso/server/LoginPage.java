// Stand-in for the single-sign-on service's login page (the sign-in service is not had here): a form
// on a port of its own; a good user and password log in through the agent, which then sends the
// browser back to the service URL with the session id as parameter and cookie SSO_SESSION_ID.
package brinodex.security.sso.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import brinodex.security.sso.client.SSOAgent;
import brinodex.security.sso.client.advanced.AuthenticatingSSOAgent;

public class LoginPage {
	private final SSOAgent agent;
	private final HttpServer server;

	/** Serves the form at http://127.0.0.1:port/sso/login. */
	public LoginPage(SSOAgent agent, int port) throws IOException {
		this.agent = agent;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/sso/login", this::handle);
		server.start();
	}

	public void stop() { server.stop(0); }

	private void handle(HttpExchange x) throws IOException {
		try {
			Map<String, String> f = form(x.getRequestURI().getRawQuery());
			if (!x.getRequestMethod().equals("POST")) {
				answer(x, 200, f.get("service"));
				return;
			}
			f.putAll(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String id, service = f.get("service");
			try {
				id = agent.richLogin(f.get("user"), f.get("password")).getSessionId();
			} catch (SecurityException e) {
				answer(x, 401, service);
				return;
			}
			String s = AuthenticatingSSOAgent.SESSION + "=" + URLEncoder.encode(id, StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Set-Cookie", s + "; Path=/");
			if (service == null || service.isEmpty()) {
				byte[] b = "Logged in.".getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
			} else {
				x.getResponseHeaders().set("Location", service + (service.contains("?") ? "&" : "?") + s);
				x.sendResponseHeaders(302, -1);
			}
		} finally {
			x.close();
		}
	}

	/** The login form, carrying service on as a hidden field. */
	private static void answer(HttpExchange x, int status, String service) throws IOException {
		String v = service == null ? "" : service.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
		byte[] b = ("<html><head><title>Login</title></head><body>" + (status == 401 ? "<p>Wrong user name or password.</p>" : "")
				+ "<form method=\"post\" action=\"/sso/login\">User <input name=\"user\"> Password <input type=\"password\" name=\"password\">"
				+ "<input type=\"hidden\" name=\"service\" value=\"" + v + "\"><input type=\"submit\" value=\"Log in\"></form></body></html>")
				.getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		x.sendResponseHeaders(status, b.length);
		x.getResponseBody().write(b);
	}

	/** The fields of an application/x-www-form-urlencoded text (null: none). */
	private static Map<String, String> form(String text) {
		Map<String, String> f = new HashMap<>();
		if (text != null) for (String p : text.split("&")) {
			int i = p.indexOf('=');
			if (i > 0) f.put(URLDecoder.decode(p.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
		}
		return f;
	}
}
