// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a Request over a servlet request.
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class ServletRequest implements Request {
	private final HttpServletRequest r;

	public ServletRequest(HttpServletRequest r) { this.r = r; }

	public Method getMethod() {
		try {
			return Method.valueOf(r.getMethod());
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	public String getHeader(String name) { return r.getHeader(name); }
	public String getAbsoluteUrl() { return r.getRequestURL().toString(); }
	public String getRequestURI() { return r.getRequestURI(); }
	public InputStream getInputStream() throws IOException { return r.getInputStream(); }

	public Map<String, String> getParams() {
		Map<String, String> m = new HashMap<>();
		for (Object e : r.getParameterMap().entrySet()) {
			Map.Entry<?, ?> en = (Map.Entry<?, ?>) e;
			m.put((String) en.getKey(), ((String[]) en.getValue())[0]);
		}
		return m;
	}
}
