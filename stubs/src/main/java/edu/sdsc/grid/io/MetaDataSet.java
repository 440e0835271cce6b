// Stand-in for the iRODS client library (not served on Maven Central): makes metadata selects and conditions.
package edu.sdsc.grid.io;

public class MetaDataSet {

	public static MetaDataSelect newSelection(String fieldName) {
		return new MetaDataSelect(fieldName);
	}

	/** operator 0: the field equals the value (the only operator here). */
	public static MetaDataCondition newCondition(String fieldName, int operator, String value) {
		if (operator != 0) throw new IllegalArgumentException("Unsupported operator " + operator);
		return new MetaDataCondition(fieldName, value);
	}
}
