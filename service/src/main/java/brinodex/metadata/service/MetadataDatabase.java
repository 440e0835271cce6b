/*
 * Declares create, read, update, replace and delete storage operations for resource metadata,
 * keyed by resource URI and typed by the properties class stored; every operation may throw any
 * checked exception.
 */
package brinodex.metadata.service;

import java.net.URI;

public interface MetadataDatabase<T extends ResourceProperties<? extends Entry>> {
	
		public T getResourceMetadata(URI uri) throws Exception;
		
		public void createResourceMetadata(T resourceMetadata) throws Exception; 
		
		public void updateResourceMetadata(T resourceMetadata) throws Exception;
		
		public void deleteResourceMetadata(URI uri) throws Exception;

		public void replaceResourceMetadata(T resourceMetadata) throws Exception;
}
