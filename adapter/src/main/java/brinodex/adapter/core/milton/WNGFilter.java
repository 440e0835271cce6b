/*
 * Routes each milton WebDAV request to the handler registered for its HTTP method and turns any
 * failure into an HTTP response. An adapter exception, thrown directly or as the cause of a
 * runtime exception, becomes its own status and reason when the manager's response handler is a
 * WNGResponseHandler. Milton's bad-request, conflict and unauthorised exceptions map to matching
 * responses, and anything else to a 500 page.
 */
package brinodex.adapter.core.milton;

import com.bradmcevoy.http.FilterChain;
import com.bradmcevoy.http.Handler;
import com.bradmcevoy.http.HttpManager;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.StandardFilter;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import org.apache.log4j.Logger;

public class WNGFilter extends StandardFilter {

	private static final Logger logger = Logger.getLogger(WNGFilter.class);

	@Override
	public void process(FilterChain chain, Request request, Response response) {
		HttpManager manager = chain.getHttpManager();
		try {
			Request.Method method = request.getMethod();
			Handler handler = manager.getMethodHandler(method);
			// Methods with no registered handler get a not-implemented response; no resource has
			// been resolved yet, so null is passed.
			if (handler == null) {
				logger.trace("No handler for: " + method);
				manager.getResponseHandler().respondMethodNotImplemented(null,
						response, request);
			} else {
				if (logger.isTraceEnabled()) {
					logger.trace("delegate to method handler: "
							+ handler.getClass().getCanonicalName());
				}
				handler.process(manager, request, response);
			}
		} catch (WNGAdapterException e) {
			// Only a WNGResponseHandler can send the adapter's status and reason; with any other
			// response handler the error is only logged before the response is closed.
			logger.error("WNGAdapterException: " + e.getReason());
			if (manager.getResponseHandler() instanceof WNGResponseHandler) {
				((WNGResponseHandler) manager.getResponseHandler())
						.respondWNGException(e.getStatus(), response, request,
								e.getReason());
			}
		} catch (RuntimeException ex) {
			// Handlers may wrap an adapter exception in a runtime exception; unwrapping it here
			// gives the client the same status and reason as a direct throw.
			if (ex.getCause() instanceof WNGAdapterException) {
				WNGAdapterException e = (WNGAdapterException) ex.getCause();
				logger.error("WNGAdapterException: " + e.getReason());
				if (manager.getResponseHandler() instanceof WNGResponseHandler) {
					((WNGResponseHandler) manager.getResponseHandler())
							.respondWNGException(e.getStatus(), response,
									request, e.getReason());
				}
			} else {
				logger.error("process", ex);
				try {
					manager.getResponseHandler()
							.respondServerError(
									request,
									response,
									"<html><body><h1>Internal Server Error (500)</h1></body></html>");
				} catch (Throwable ex2) {
					logger.error(
							"Exception generating server error response, setting response status to 500",
							ex2);
					response.setStatus(Response.Status.SC_INTERNAL_SERVER_ERROR);
				}
			}
		} catch (BadRequestException ex) {
			logger.warn("BadRequestException: " + ex.getReason());
			manager.getResponseHandler().respondBadRequest(ex.getResource(),
					response, request);
		} catch (ConflictException ex) {
			logger.warn("conflictException: " + ex.getMessage());
			manager.getResponseHandler()
					.respondConflict(
							ex.getResource(),
							response,
							request,
							"<html><body><h1>Internal Server Error (500)</h1></body></html>");
		} catch (NotAuthorizedException ex) {
			logger.warn("NotAuthorizedException");
			manager.getResponseHandler().respondUnauthorised(ex.getResource(),
					response, request);
		} catch (Throwable e) {
			logger.error("process", e);
			// If writing the error page itself fails, the status is set to 500 directly so the
			// client still gets an error code.
			try {
				manager.getResponseHandler()
						.respondServerError(
								request,
								response,
								"<html><body><h1>Internal Server Error (500)</h1></body></html>");
			} catch (Throwable ex) {
				logger.error(
						"Exception generating server error response, setting response status to 500",
						ex);
				response.setStatus(Response.Status.SC_INTERNAL_SERVER_ERROR);
			}
		} finally {
			// Runs after every branch, including the error-reporting ones, so the response is
			// closed on every path.
			response.close();
		}
	}

}
