// Stand-in for the iRODS client library (not served on Maven Central): a metadata field a query returns.
package edu.sdsc.grid.io;

public class MetaDataSelect {

	private final String fieldName;

	MetaDataSelect(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldName() {
		return fieldName;
	}
}
