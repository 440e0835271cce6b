/*
 * Exposes the metadata store as one WebDAV resource with one property. Write operations re-parse
 * the incoming XML as an EntryDocument, convert it with MDSMetadata and hand it to the database;
 * reads look metadata up by URI and convert it back. Writes ignore the property QName, while reads
 * use only its namespace URI as the resource URI. Failures other than WNGAdapterException are
 * logged and rewrapped with only their message.
 */
package brinodex.adapter.connectors.mds;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.Request;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlObject;

import brinodex.adapter.core.milton.WNGAdapterException;
import brinodex.adapter.core.milton.property.WNGPropertyResource;
import brinodex.metadata.service.Entry;
import brinodex.metadata.service.MetadataDatabase;
import brinodex.metadata.service.ResourceProperties;
import brinodex.webdav.xmlbeans.mds.entry.EntryDocument;

public class MDSResource implements WNGPropertyResource {

	private static final Logger logger = Logger.getLogger(MDSResource.class);

	private MetadataDatabase<ResourceProperties<Entry>> mdb;

	public MDSResource(MetadataDatabase<ResourceProperties<Entry>> mdb) {
		this.mdb = mdb;
	}

	public void createProperty(QName name, XmlObject value) throws WNGAdapterException {
		try {
			// Going through xmlText turns the generic XmlObject into the typed EntryDocument;
			// parse errors and missing fields land in the generic catch below.
			ResourceProperties<Entry> prop = MDSMetadata.getResourceProperties(EntryDocument.Factory.parse(value.xmlText()));
			mdb.createResourceMetadata(prop);
		} catch (WNGAdapterException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e);
			throw new WNGAdapterException(e.getMessage());
		}

	}

	public List<String> getAllPropertyNames() throws WNGAdapterException {
		List<String> propertyNames = new ArrayList<String>();
		propertyNames.add(MDSConstants.MDSPROP);
		return propertyNames;
	}

	public XmlObject getProperty(QName name) throws WNGAdapterException {
		try {
			// Example: a property in namespace urn:x:doc1 reads the row stored for resource
			// urn:x:doc1. When the SQL store finds no row it returns null, which getEntryDocument
			// rejects, so absent metadata surfaces as a WNGAdapterException.
			ResourceProperties<Entry> prop = mdb.getResourceMetadata(URI.create(name.getNamespaceURI()));
			return MDSMetadata.getEntryDocument(prop);
		} catch (WNGAdapterException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e);
			throw new WNGAdapterException(e.getMessage());
		}
	}

	public void removeProperty(QName name, XmlObject value) throws WNGAdapterException {
		try {
			// Only the parsed resource URI decides what is deleted, yet the conversion still
			// requires every entry to be complete.
			ResourceProperties<Entry> prop = MDSMetadata.getResourceProperties(EntryDocument.Factory.parse(value.xmlText()));
			if (prop != null)
				mdb.deleteResourceMetadata(prop.getResourceUri());
			else
				throw new WNGAdapterException("Can't delete: ResourceProperty is null.");
		} catch (WNGAdapterException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e);
			throw new WNGAdapterException(e.getMessage());
		}
	}

	public void replaceProperty(QName name, XmlObject value) throws WNGAdapterException {
		try {
			ResourceProperties<Entry> prop = MDSMetadata.getResourceProperties(EntryDocument.Factory.parse(value.xmlText()));
			// In the SQL store, replace delegates to update, which inserts when no row matches.
			mdb.replaceResourceMetadata(prop);
		} catch (WNGAdapterException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e);
			throw new WNGAdapterException(e.getMessage());
		}
	}

	public void updateProperty(QName name, XmlObject value) throws WNGAdapterException {
		try {
			ResourceProperties<Entry> prop = MDSMetadata.getResourceProperties(EntryDocument.Factory.parse(value.xmlText()));
			mdb.updateResourceMetadata(prop);
		} catch (WNGAdapterException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e);
			throw new WNGAdapterException(e.getMessage());
		}
	}

	// TODO - AUTHENTICATION

	public Object authenticate(String user, String password) {
		return Boolean.TRUE;
	}

	public boolean authorise(Request request, Request.Method method, Auth auth) {
		return true;
	}

	public String checkRedirect(Request request) {
		return null;
	}

	public Date getCreateDate() {
		return null;
	}

	public Date getModifiedDate() {
		return null;
	}

	public String getName() {
		// Matches the path MDSResourceFactory accepts, so the resource reports the name it is
		// reached by.
		return MDSConstants.MDS_RESOURCE_ID;
	}

	public String getRealm() {
		return null;
	}

	public String getUniqueId() {
		return null;
	}

}
