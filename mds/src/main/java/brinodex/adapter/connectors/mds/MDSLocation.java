/*
 * Base location for the metadata connector: MDSResourceFactory asks a subclass for the database
 * for each matching request's credentials, and every subclass reports the fixed endpoint type
 * "MDS".
 */
package brinodex.adapter.connectors.mds;

import brinodex.adapter.core.security.UsernamePasswordCredentials;
import brinodex.adapter.locator.Location;
import brinodex.metadata.service.Entry;
import brinodex.metadata.service.MetadataDatabase;
import brinodex.metadata.service.ResourceProperties;

public abstract class MDSLocation extends Location{
	
	private final String endpointType = "MDS";
	
	public MDSLocation(String name){
		super(name);
	};
	
	/**
	 * Called each time the factory matches the resource path, so implementations may be invoked
	 * once per request.
	 */
	protected abstract MetadataDatabase<ResourceProperties<Entry>> getMDSDatabase(UsernamePasswordCredentials credentials);
	
	@Override
	public String getEndpointType() {
		return endpointType;
	}
}
