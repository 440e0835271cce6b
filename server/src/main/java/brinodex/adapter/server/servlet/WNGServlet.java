/*
 * Servlet that wraps each request and response in the WNG types and hands them to a single
 * WNGManager created in init, so init must run before service. During each call the wrappers are
 * stored in per-thread holders. In finally, the response buffer is flushed and the holders are
 * cleared, even when processing throws.
 */
package brinodex.adapter.server.servlet;

import java.io.IOException;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import brinodex.adapter.frontend.WNGHttpServletRequest;
import brinodex.adapter.frontend.WNGHttpServletResponse;
import brinodex.adapter.frontend.WNGManager;

public class WNGServlet implements Servlet {
	private static final ThreadLocal <HttpServletRequest> originalRequest =
			new ThreadLocal<HttpServletRequest>();
	private static final ThreadLocal <WNGHttpServletResponse> originalResponse =
			new ThreadLocal<WNGHttpServletResponse>();

	private WNGManager manager; 

	@Override
	public void init(ServletConfig config) throws ServletException {
		this.manager = new WNGManager();
	}

	@Override
	public ServletConfig getServletConfig() {
		return null;
	}

	@Override
	public void service(ServletRequest reqServlet, ServletResponse resServlet) throws ServletException, IOException {
		WNGHttpServletRequest req =
				new WNGHttpServletRequest((HttpServletRequest)reqServlet);
		WNGHttpServletResponse resp =
				new WNGHttpServletResponse((HttpServletResponse)resServlet);
		try{
			originalRequest.set(req);
			originalResponse.set(resp);
			this.manager.process(req, resp);
		} finally {
			resp.wngFlushBuffer();
			// Clearing is needed because container threads are pooled, and a leftover value would
			// carry over into the next request served on the same thread.
			originalRequest.remove();
			originalResponse.remove();
		}
	}

	@Override
	public String getServletInfo() {
		return null;
	}

	@Override
	public void destroy() {
	}

}
