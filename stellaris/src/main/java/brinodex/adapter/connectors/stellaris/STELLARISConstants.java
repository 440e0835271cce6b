/*
 * Shared constants for the STELLARIS connector: the JSON keys that pick collections or graphs out
 * of a listing, the listing directory, the graph file extensions, the content types, and the three
 * resource-type codes used when resolving a path.
 */
package brinodex.adapter.connectors.stellaris;

public interface STELLARISConstants {
	public static final String COLLECTION_ID = "collections";
	public static final String GRAPH_ID = "graphs";
	public static final String DIR_STELLARIS = "system/collections";
	public static final String GRAPH_RDF_EXTENSION = ".rdf";
	public static final String GRAPH_RDFS_EXTENSION = ".rdfs";
	public static final String CONTENT_TYPE_TEXT = "text/plain";
	public static final String CONTENT_TYPE_RDF_XML = "application/rdf+xml";
	/**
	 * The resource factory compares these codes by value. A lookup that matches neither kind
	 * yields -1, which is outside this set.
	 */
	public static final int FILE_RESOURCE = 0;
	public static final int COLLECTION_RESOURCE = 1;
	public static final int CONFLICT_RESOURCE = 2;
}
