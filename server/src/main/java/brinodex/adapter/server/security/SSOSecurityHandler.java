/*
 * Intercepts Jetty requests whose target lies under the configured SSO web context path and passes
 * them to an authenticating SSO agent along with the fixed login URL. When the agent's control
 * flow asks for a redirect, the client is sent there and the Jetty base request is marked handled,
 * so no later handler writes to it. Any exception instead produces a 404 that carries the
 * exception message.
 */
package brinodex.adapter.server.security;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.mortbay.jetty.HttpConnection;
import org.mortbay.jetty.Request;
import org.mortbay.jetty.Response;
import org.mortbay.jetty.security.SecurityHandler;

import brinodex.adapter.core.Config;
import brinodex.security.sso.client.advanced.AuthenticatingSSOAgent;
import brinodex.security.sso.client.advanced.ControlFlow;

public class SSOSecurityHandler extends SecurityHandler {
	private final AuthenticatingSSOAgent agent;
	private final String ssoLoginURL;
	
	public SSOSecurityHandler (AuthenticatingSSOAgent agent, String ssoLoginURL) {
		this.agent = agent;
		this.ssoLoginURL = ssoLoginURL;
	}
	
	@Override
	public void handle(final String target, final HttpServletRequest request, final HttpServletResponse response, final int dispatch)
	throws IOException, ServletException	{
		// A Jetty request is used directly, while a wrapped one falls back to the current
		// connection's request, because only the Jetty types offer setHandled and complete.
		final Request base_request = (request instanceof Request)?
								 (Request) request :
				 			HttpConnection.getCurrentConnection().getRequest();

		final Response base_response = (response instanceof Response)? 
								(Response) response : 
								HttpConnection.getCurrentConnection().getResponse();
		

		// Targets outside the SSO path return with nothing written and the request not marked
		// handled.
		if (!target.startsWith(Config.getSSOWebContextPath())) return;
		
		try {
			final ControlFlow control = this.agent.authenticate(this.ssoLoginURL, null, request, response);
			// status 2 means the agent asks for a redirect
			if (control.getStatus() != ControlFlow.REDIRECT) return;
			
			response.sendRedirect(control.getURL());
			//Mark base_response as committed/finished, nothing more to write
			base_response.complete();
			base_request.setHandled(true);
		} catch (Exception e) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, e.getMessage());
			base_response.complete();
			base_request.setHandled(true);
		}
	}

}
