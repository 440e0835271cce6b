// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a resource with children.
package com.bradmcevoy.http;

import java.util.List;

public interface CollectionResource extends Resource {
	Resource child(String childName);
	List<? extends Resource> getChildren();
}
