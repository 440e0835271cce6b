/*
 * Converts between the XML entry document and ResourceProperties in both directions. Each Data
 * element becomes one Entry keyed by its id, and the document's resource attribute becomes the
 * resource URI. A missing required value stops either conversion with a MetadataServiceException
 * that names the field, raised through requireNonNull.
 */
package brinodex.adapter.connectors.mds;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import brinodex.metadata.service.Entry;
import brinodex.metadata.service.MetadataServiceException;
import brinodex.metadata.service.ResourceProperties;
import brinodex.metadata.service.impl.EntryImpl;
import brinodex.metadata.service.impl.ResourcePropertiesImpl;
import brinodex.webdav.xmlbeans.mds.entry.Data;
import brinodex.webdav.xmlbeans.mds.entry.EntryDocument;

public class MDSMetadata {

	public static ResourceProperties<Entry> getResourceProperties(EntryDocument entryDoc) throws MetadataServiceException {

		requireNonNull("EntryDocument", entryDoc);

		// URI.create rejects malformed text with its own unchecked exception rather than a
		// MetadataServiceException.
		URI resource = URI.create(requireNonNull("Resource uri", entryDoc.getEntry().getResource()));

		// A repeated id overwrites the earlier entry, so the last Data with that id wins; an empty
		// entry array yields an empty map.
		Map<String, Entry> entries = new HashMap<String, Entry>();

		for (Data data : entryDoc.getEntry().getEntryArray()) {
			String id = requireNonNull("Entry id", data.getId());

			// Ids must be the keys the SQL store expects (METADATA and SCHEMA) for the entries to
			// be persisted there.
			entries.put(id, new EntryImpl(URI.create(requireNonNull("Entry uri <" + id + ">", data.getUri())), requireNonNull("Entry type  <" + id + ">", data.getDatatype())));
		}

		return new ResourcePropertiesImpl(resource, entries);
	}

	public static EntryDocument getEntryDocument(ResourceProperties<? extends Entry> properties) throws MetadataServiceException {

		requireNonNull("ResourceProperties", properties);

		List<Data> dataList = new ArrayList<Data>();

		Map<String, ? extends Entry> entries = properties.getEntries();

		// Data elements are emitted in whatever order the entries map iterates, so their order in
		// the document is not fixed.
		for (String id : entries.keySet()) {
			Data data = Data.Factory.newInstance();

			Entry entry = entries.get(id);

			data.setId(id);
			data.setUri(requireNonNull("Entry uri <" + id + ">", entry.getUri().toString()));
			data.setDatatype(requireNonNull("Entry type <" + id + ">", entry.getType()));

			dataList.add(data);
		}

		EntryDocument.Entry entryXml = EntryDocument.Entry.Factory.newInstance();
		entryXml.setResource(requireNonNull("Resource uri", properties.getResourceUri().toString()));
		entryXml.setEntryArray(dataList.toArray(new Data[0]));

		EntryDocument ed = EntryDocument.Factory.newInstance();
		ed.setEntry(entryXml);

		return ed;
	}

	/**
	 * Returns its argument so checks can be nested inline; the label only shapes the message, for
	 * example "Null value for <Entry id>".
	 */
	public static <T> T requireNonNull(String label, T testValue) throws MetadataServiceException {

		if (testValue != null)
			return testValue;
		else
			throw new MetadataServiceException("Null value for <" + label + ">");
	}

}
