// Stand-in for the iRODS client library (not served on Maven Central): one row of a metadata query, a value
// per select.
package edu.sdsc.grid.io;

public class MetaDataRecordList {

	private final String[] values;

	public MetaDataRecordList(String[] values) {
		this.values = values;
	}

	public String getStringValue(int index) {
		return values[index];
	}
}
