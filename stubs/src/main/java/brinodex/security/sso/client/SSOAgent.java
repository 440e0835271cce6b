// Stand-in for the single-sign-on client (the sign-in service is not had here): users, passwords,
// roles and stored data-source credentials come from a plain file (see stubs/sso-users.conf);
// sessions are kept in memory.
package brinodex.security.sso.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import brinodex.security.sso.commons.credentials.CredentialData;
import brinodex.security.sso.commons.session.ClientSession;

public class SSOAgent {
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<String, String[]> roles = new HashMap<>();
	private final Map<String, CredentialData> creds = new HashMap<>(); // key: user + "\n" + credential name
	private final Map<String, ClientSession> sessions = new ConcurrentHashMap<>();

	/** Reads the user file: "user NAME PASSWORD ROLE[,ROLE]" and
	 * "cred USER CREDENTIAL-NAME DS-USER plain|rsa EXPIRY|- SECRET (rest of the line)" lines; '#' starts a comment. */
	public SSOAgent(String file) throws IOException {
		for (String line : Files.readAllLines(Paths.get(file))) {
			String[] f = line.trim().split("\\s+", 7);
			if (f[0].equals("user") && f.length >= 3) {
				passwords.put(f[1], f[2]);
				roles.put(f[1], f.length > 3 ? f[3].split(",") : new String[0]);
			} else if (f[0].equals("cred") && f.length == 7) {
				creds.put(f[1] + "\n" + f[2], new CredentialData(f[3], f[6], f[4].equals("rsa"),
						f[5].equals("-") ? null : Instant.parse(f[5])));
			} else if (!f[0].isEmpty() && !f[0].startsWith("#")) {
				throw new IOException("Bad line in " + file + ": " + line);
			}
		}
	}

	public ClientSession richLogin(String user, String password) {
		if (user == null || password == null || !password.equals(passwords.get(user)))
			throw new SecurityException("Wrong user name or password");
		ClientSession s = new ClientSession(UUID.randomUUID().toString(), user);
		sessions.put(s.getSessionId(), s);
		return s;
	}

	public boolean isLoggedIn(String sessionId) {
		return sessionId != null && sessions.containsKey(sessionId);
	}

	public void refreshSession(String sessionId) {
		session(sessionId);
	}

	public String[] getRoles(String sessionId) {
		return roles.get(session(sessionId).getUserName());
	}

	public void logout(String sessionId) {
		if (sessionId != null) sessions.remove(sessionId);
	}

	/** key is a user name or the id of a logged-in session; null when no such credential is held. */
	public CredentialData getCredential(String key, String credentialName) {
		String user = passwords.containsKey(key) ? key : isLoggedIn(key) ? sessions.get(key).getUserName() : null;
		return user == null ? null : creds.get(user + "\n" + credentialName);
	}

	public Cookie getCookie(HttpServletRequest request, String name) {
		Cookie[] cs = request.getCookies();
		if (cs != null) for (Cookie c : cs) if (c.getName().equals(name)) return c;
		return null;
	}

	private ClientSession session(String sessionId) {
		ClientSession s = sessionId == null ? null : sessions.get(sessionId);
		if (s == null) throw new IllegalStateException("Unknown SSO session " + sessionId);
		return s;
	}
}
