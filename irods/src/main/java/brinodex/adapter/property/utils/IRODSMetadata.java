/*
 * Wraps an XmlBeans MetadataDocument whose metadata element carries the property name and a list
 * of value-unit pairs. It is built either empty from a name or around an existing document, and
 * read back through getters.
 */
package brinodex.adapter.property.utils;

import java.util.List;

import brinodex.webdav.xmlbeans.irods.MetadataDocument;
import brinodex.webdav.xmlbeans.irods.ValueUnitDocument;

/**
 * A user-defined iRODS property as a metadata document: its name and its value-unit pairs.
 */
public class IRODSMetadata {

	private final MetadataDocument doc;

	public IRODSMetadata(String name) {
		doc = MetadataDocument.Factory.newInstance();
		doc.addNewMetadata().setName(name);
	}

	public IRODSMetadata(MetadataDocument doc) {
		this.doc = doc;
	}

	public String getName() {
		return doc.getMetadata().getName();
	}

	public List<ValueUnitDocument.ValueUnit> getValueUnits() {
		return doc.getMetadata().getValueUnitList();
	}

	/** Adds a value-unit pair. */
	public void setValueUnit(ValueUnitDocument.ValueUnit valueUnit) {
		// Appends a new valueUnit element and copies the given pair into it, so each call adds one
		// more entry, even for a pair already present.
		doc.getMetadata().addNewValueUnit().set(valueUnit);
	}

	public static ValueUnitDocument.ValueUnit createValueUnit(String value, String unit) {
		ValueUnitDocument.ValueUnit vu = ValueUnitDocument.ValueUnit.Factory.newInstance();
		vu.setValue(value);
		vu.setUnit(unit);
		return vu;
	}

	public MetadataDocument getMetadataDocument() {
		return doc;
	}
}
