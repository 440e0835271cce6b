// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): a resource listed by PROPFIND.
package com.bradmcevoy.http;

import java.util.Date;

public interface PropFindableResource extends Resource {
	Date getCreateDate();
}
