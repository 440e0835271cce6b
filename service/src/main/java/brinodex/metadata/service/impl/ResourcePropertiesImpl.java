/*
 * Holds a resource URI and a mutable map of entries by id, starting as an empty HashMap when built
 * from a URI alone.
 */
package brinodex.metadata.service.impl;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import brinodex.metadata.service.Entry;
import brinodex.metadata.service.ResourceProperties;

public class ResourcePropertiesImpl implements ResourceProperties<Entry>{
	
	private URI uri;
	
	private Map<String, Entry> entryMap;
		
	public ResourcePropertiesImpl(URI uri) {
		this.uri = uri;
		this.entryMap = new HashMap<String, Entry>();
	}
	
	/**
	 * The given map is kept, not copied, so changes made through either reference are shared; a
	 * null map makes later lookups and puts throw NullPointerException.
	 */
	public ResourcePropertiesImpl(URI uri, Map<String, Entry> entryMap) {
		this.uri = uri;
		this.setEntry(entryMap);
	}
	
	@Override
	public URI getResourceUri() {
		return uri;
	}

	@Override
	public Entry getEntry(String id) {
		// Absent ids give null, as does an id mapped to null.
		return this.entryMap.containsKey(id) ? this.entryMap.get(id) : null ;
	}
	
	@Override
	public void setEntry(String id, Entry entry) {
		this.entryMap.put(id, entry);
	}
	
	@Override
	public void setEntry(Map<String, Entry> entryMap) {
		this.entryMap = entryMap;
	}
	
	@Override
	public Map<String, Entry> getEntries() {
		// Returns the live map, so callers' changes alter this object.
		return this.entryMap;
	}

}
