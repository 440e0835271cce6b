// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): runs the filters of a request in turn.
package com.bradmcevoy.http;

import java.util.Iterator;
import java.util.List;

public class FilterChain {
	private final HttpManager manager;
	private final Iterator<Filter> filters;

	public FilterChain(HttpManager manager, List<Filter> filters) {
		this.manager = manager;
		this.filters = filters.iterator();
	}

	public HttpManager getHttpManager() { return manager; }

	public void process(Request request, Response response) {
		if (filters.hasNext()) filters.next().process(this, request, response);
	}
}
