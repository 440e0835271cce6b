// Stand-in for the iRODS client library (not served on Maven Central): a query condition, field equals value.
package edu.sdsc.grid.io;

public class MetaDataCondition {

	public final String fieldName, value;

	MetaDataCondition(String fieldName, String value) {
		this.fieldName = fieldName;
		this.value = value;
	}
}
