// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): the properties found for one href.
package com.bradmcevoy.http.webdav;

import java.util.List;
import java.util.Map;
import javax.xml.namespace.QName;

public class PropFindResponse {
	public final String href;
	public final Map<QName, Object> known;
	public final List<QName> unknown;

	public PropFindResponse(String href, Map<QName, Object> known, List<QName> unknown) {
		this.href = href;
		this.known = known;
		this.unknown = unknown;
	}
}
