/*
 * Jetty user realm that checks logins and roles against an SSO agent and keeps a concurrent map
 * from user name to the principal last created or reauthenticated. authenticate does a rich login
 * and stores a principal holding the SSO session id. reauthenticate refreshes that session, while
 * logout, disassociate and a failed refresh drop the map entry. Role checks ask the agent for the
 * session's roles on every call.
 */
package brinodex.adapter.server.security;

import java.security.Principal;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.security.UserRealm;

import brinodex.adapter.core.security.BasicSSOUserPrincipal;
import brinodex.adapter.core.security.SSOUserPrincipal;
import brinodex.security.sso.client.SSOAgent;
import brinodex.security.sso.commons.session.ClientSession;

public class SSOUserRealm implements UserRealm {
	private Logger log = Logger.getLogger(SSOUserRealm.class);
	private String name;
	private SSOAgent agent;
	private Map<String, Principal> principals = new ConcurrentHashMap<>();
	
	public SSOUserRealm (String name, SSOAgent agent) {
		this.name = name;
		this.agent = agent;
	}
	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public Principal getPrincipal(String username) {
		return this.principals.get(username);
	}

	@Override
	public SSOUserPrincipal authenticate(String username, Object credentials, Request request) {
		// This stays null, which means the login is rejected, when the agent returns no session or
		// throws; the error is only logged.
		BasicSSOUserPrincipal principal = null;
		try {
			ClientSession session = this.agent.richLogin(username, (String)credentials);
			if (session != null) {
				final String sessionId = session.getSessionId();
				principal = new BasicSSOUserPrincipal(username, sessionId);
				this.principals.put(username, principal);
			}
		} catch (Exception e) {
			this.log.error("Couldn't authenticate user=" + username + "! Reason: " + e.getMessage());
		}
		return principal;
	}

	@Override
	public boolean reauthenticate(Principal user) {
		// The cast needs a principal of type SSOUserPrincipal, such as one from authenticate; any
		// other type throws ClassCastException before the try is entered.
		final SSOUserPrincipal theUser = (SSOUserPrincipal)user;
		try {
			this.agent.refreshSession(theUser.getSessionId());
			// Putting the principal again restores the entry even if it was removed after login.
			this.principals.put(user.getName(), user);
			return true;
		} catch (Exception e) {
			this.log.error("Couldn't reauthenticate user=" + theUser.getName() + "! Reason: " + e.getMessage());
			this.principals.remove(user.getName());
			return false;
		}

	}

	@Override
	public boolean isUserInRole(Principal user, String role) {
		final SSOUserPrincipal theUser = (SSOUserPrincipal)user;
		String[] roles = null;
		try {
			roles = this.agent.getRoles(theUser.getSessionId());
			// For example, roles {"Admin","user"} match role "admin". A null array or a failure in
			// getRoles falls into the catch and denies the role.
			for (String r : roles) if (r.equalsIgnoreCase(role)) return true;
			return false;
		} catch (Exception e) {
			this.log.error("An error occurred while trying to validate role '" + role + "' for principal '" + user + "'!", e);
			return false;
		}

	}

	@Override
	public void disassociate(Principal user) {
		if (user != null) {
			if (this.principals.containsKey(user.getName())) {
				this.principals.remove(user.getName());
			}
		}
	}

	/**
	 * Role stacking does nothing here: this method and popRole both return the principal
	 * unchanged.
	 */
	@Override
	public Principal pushRole(Principal user, String role) {
		return user;
	}

	@Override
	public Principal popRole(Principal user) {
		return user;
	}

	@Override
	public void logout(Principal user) {
		final SSOUserPrincipal theUser = (SSOUserPrincipal)user;
		try {
			this.agent.logout(theUser.getSessionId());
		} catch (Exception e) {
			this.log.error(
					"An error occurred logging out user=" + theUser.getName() + "! Reason: " + e.getMessage()
					);
		} finally {
			// This runs in finally, so the entry is removed even when the agent's logout fails.
			this.principals.remove(user.getName());
		}

	}

}
