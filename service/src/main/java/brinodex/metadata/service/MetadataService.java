package brinodex.metadata.service;

import java.net.URI;

/**
 * T is any ResourceProperties over Entry subtypes, so one service contract serves every entry
 * model.
 */
public interface MetadataService<T extends ResourceProperties<? extends Entry>> {
	
	/**
	 * Fetches the metadata for a resource
	 * 
	 * @param uri URI of the resource.
	 * @return The metadata for the resource.
	 */
	public T get(URI uri) throws MetadataServiceException;
	
	/**
	 * Stores metadata for a resource
	 * 
	 * @param metadata Metadata to store for the resource.
	 * @param overwriteMode Indicates whether or not existing metadata should be overwritten by this call.
	 */
	public void put(T metadata, Overwrite overwriteMode) throws MetadataServiceException;
	
	/**
	 * Deletes the metadata for a resource
	 *
	 * @param uri URI of the resource whose metadata should be deleted.
	 */
	public void delete(URI uri) throws MetadataServiceException;
	
	/**
	 * Carries the put overwrite choice as a flag; getValue is true only for OVERWRITE.
	 */
	public static enum Overwrite {
		OVERWRITE(true),
		DONTOVERWRITE(false);

		private boolean value;
		
		Overwrite(boolean value) {
			this.value = value;
		}
		
		public boolean getValue() {
			return value;
		}
	}
	
}
