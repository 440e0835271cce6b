// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): the resourcetype of a resource.
package com.bradmcevoy.http.webdav;

import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.Resource;
import java.util.List;
import javax.xml.namespace.QName;

public class WebDavResourceTypeHelper {
	public List<QName> getResourceTypes(Resource r) {
		return r instanceof CollectionResource ? List.of(new QName("DAV:", "collection", "D")) : List.of();
	}
}
