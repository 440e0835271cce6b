/*
 * Resolves WebDAV paths for the connector. Only the resource path, written bare, with a leading
 * slash, or with both leading and trailing slashes, yields a resource; any other path returns
 * null. Each match builds a fresh MDSResource over a database obtained for the stored credentials.
 */
package brinodex.adapter.connectors.mds;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;

import brinodex.adapter.core.security.UsernamePasswordCredentials;

public class MDSResourceFactory implements ResourceFactory {

	private MDSLocation location;
	private UsernamePasswordCredentials credentials;

	public MDSResourceFactory(MDSLocation location, UsernamePasswordCredentials credentials) {
		this.location = location;
		this.credentials = credentials;
	}

	public Resource getResource(String host, String path) {

		// Example: "/mdsresource/" matches but "mdsresource/" does not; the host is ignored.
		if (path.equals(MDSConstants.MDS_RESOURCE_ID) || path.equals("/" + MDSConstants.MDS_RESOURCE_ID) || path.equals("/" + MDSConstants.MDS_RESOURCE_ID + "/")) {
			return new MDSResource(location.getMDSDatabase(credentials));
		}
		return null;

	}
}
