// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): answers the POSTs it supports.
package com.bradmcevoy.http.http11;

import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Response;

public interface CustomPostHandler {
	boolean supports(Request request);
	void process(Request request, Response response);
}
