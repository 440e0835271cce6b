/*
 * Names shared by the connector: the resource path, its property name, and the entry keys the SQL
 * store reads and writes.
 */
package brinodex.adapter.connectors.mds;

public interface MDSConstants {

	public static final String MDS_RESOURCE_ID = "mdsresource";
	public static final String MDSPROP = "mdsprop";

	public static final String METADATA = "mds.wng.metadata";
	public static final String SCHEMA = "mds.wng.schema";

}
