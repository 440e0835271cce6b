// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): entry point: runs a request through the filters to the method handlers.
package com.bradmcevoy.http;

import com.bradmcevoy.http.http11.CustomPostHandler;
import com.bradmcevoy.http.webdav.WebDavResponseHandler;
import java.util.ArrayList;
import java.util.List;

public class HttpManager {
	private final ResourceFactory resourceFactory;
	private final WebDavResponseHandler responseHandler;
	private final ProtocolHandlers handlers;
	private Filter standardFilter;

	public HttpManager(ResourceFactory resourceFactory, WebDavResponseHandler responseHandler, ProtocolHandlers handlers) {
		this.resourceFactory = resourceFactory;
		this.responseHandler = responseHandler;
		this.handlers = handlers;
	}

	protected Filter createStandardFilter() { return new StandardFilter(); }

	public void process(Request request, Response response) {
		if (standardFilter == null) standardFilter = createStandardFilter();
		new FilterChain(this, List.of(standardFilter)).process(request, response);
	}

	public Handler getMethodHandler(Request.Method method) { return method == null ? null : handlers.get(method); }
	public WebDavResponseHandler getResponseHandler() { return responseHandler; }
	public ResourceFactory getResourceFactory() { return resourceFactory; }

	/** A fresh list each call; subclasses add their own handlers to it. */
	public List<CustomPostHandler> getCustomPostHandlers() { return new ArrayList<>(); }
}
