// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a resource with content (GET).
package com.bradmcevoy.http;

import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public interface GetableResource extends Resource {
	void sendContent(OutputStream out, Range range, Map<String, String> params, String contentType)
			throws IOException, NotAuthorizedException, BadRequestException;
	Long getMaxAgeSeconds(Auth auth);
	String getContentType(String accepts);
	Long getContentLength();
}
