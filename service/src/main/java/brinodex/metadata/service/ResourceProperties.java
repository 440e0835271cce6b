/*
 * Declares a resource's metadata as entries keyed by string id, set singly or as a whole map.
 */
package brinodex.metadata.service;

import java.net.URI;
import java.util.Map;

public interface ResourceProperties<T extends Entry> {
	
	public URI getResourceUri();
	
	public T getEntry(String id);
	
	public void setEntry(String id, T entry);
	
	public void setEntry(Map<String, T> entryMap);

	public Map<String, T> getEntries();

}
