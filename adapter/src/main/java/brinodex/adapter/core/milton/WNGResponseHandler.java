/*
 * Extends milton's default WebDAV response handler with a method that answers adapter exceptions
 * with an HTTP error status and optional reason text, which WNGFilter calls when a method handler
 * fails.
 */
package brinodex.adapter.core.milton;

import com.bradmcevoy.http.AuthenticationService;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.http.ServletResponse;
import com.bradmcevoy.http.http11.DefaultHttp11ResponseHandler;
import com.bradmcevoy.http.values.ValueWriters;
import com.bradmcevoy.http.webdav.DefaultWebDavResponseHandler;
import com.bradmcevoy.http.webdav.WebDavResourceTypeHelper;

import org.apache.log4j.Logger;

import brinodex.adapter.core.milton.property.WNGValueWriters;

/**
 * Milton WebDAV response handler for the BrinoDex adapter, which can also
 * send an error status for adapter exceptions
 */
public class WNGResponseHandler extends DefaultWebDavResponseHandler {

	private static final Logger logger = Logger.getLogger(WNGResponseHandler.class);

	public WNGResponseHandler() {
		super(new WNGValueWriters(), new AuthenticationService());
	}
	public WNGResponseHandler(ValueWriters valueWriters) {
		this(valueWriters, new AuthenticationService());
	}

	public WNGResponseHandler(ValueWriters valueWriters, AuthenticationService service) {
		super(valueWriters, service);
	}

	/**
	 * Builds the HTTP/1.1 handler from the given authentication service and uses a
	 * WNGPropFindXmlGenerator with WNG value writers for PROPFIND output.
	 */
	public WNGResponseHandler(AuthenticationService authenticationService, WebDavResourceTypeHelper resourceTypeHelper) {
		super(new DefaultHttp11ResponseHandler(authenticationService), resourceTypeHelper, new WNGPropFindXmlGenerator(new WNGValueWriters()));
	}
	
	/**
	 * The error is sent through ServletResponse.getResponse(), not the response argument; a null
	 * status only logs and sends nothing, and a null reason sends the code alone.
	 */
	public void respondWNGException(Response.Status status, Response response, Request request, String reason) {
		try {
			if(status!=null) {
				if(reason!=null) {
					ServletResponse.getResponse().sendError(status.code, reason);
				} else {
					ServletResponse.getResponse().sendError(status.code);
				}
			} else {
				logger.error("No status set.");
			}
		} catch (Exception e)  {
			// Failures of sendError are logged and swallowed, so WNGFilter's catch blocks never
			// see them.
			logger.error(e);
		}
	}


}
