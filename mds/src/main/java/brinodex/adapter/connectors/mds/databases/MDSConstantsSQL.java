/*
 * Table and column names for the metadata table; MDSDatabaseSQL splices them into its SQL text, so
 * they must match the live schema.
 */
package brinodex.adapter.connectors.mds.databases;

public interface MDSConstantsSQL {

		// Metadata SQL Constants 
		static final String TABLENAME="resource";
		static final String RESOURCEURI="resource_uri";
		static final String METADATAURI="metadata_uri";
		static final String METADATATYPE="metadata_type";
		static final String SCHEMAURI="schema_uri";
		static final String SCHEMATYPE="schema_type";
	
}
