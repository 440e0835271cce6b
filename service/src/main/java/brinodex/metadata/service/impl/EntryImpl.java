package brinodex.metadata.service.impl;

import java.net.URI;

import brinodex.metadata.service.Entry;

/**
 * One of the pieces of metadata in a {@link brinodex.metadata.service.ResourceProperties}.
 */
public class EntryImpl implements Entry {
	private URI uri;
	
	private String type;
	
	
	/**
	 * Both values are stored as given and unchecked, so a null URI or type is kept.
	 */
	public EntryImpl(URI uri, String type){
		this.uri = uri;
		this.type = type;
	}
	
	@Override
	public URI getUri() {
		return uri;
	}

	@Override
	public String getType() {
		return type;
	}
}
