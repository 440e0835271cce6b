package brinodex.metadata.service;

import java.net.URI;

/**
 * One of the pieces of metadata in a {@link ResourceProperties}.
 */
public interface Entry {
	/**
	 * Identifies this piece of metadata; nothing here ties it to a resource URI.
	 */
	URI getUri();
	
	String getType();
}
