/*
 * Path constants shared by the SQL resources: the tree root and the entry-file extension.
 */
package brinodex.adapter.connectors.sql;

public interface SQLConstants {
	
	public final String ROOT = "/";
	public final String ENTRY = ".xml";
}
