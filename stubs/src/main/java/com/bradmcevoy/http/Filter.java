// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a step of request processing.
package com.bradmcevoy.http;

public interface Filter {
	void process(FilterChain chain, Request request, Response response);
}
