/*
 * Contract for a WebDAV resource whose user-defined properties are read and written as XMLBeans
 * objects keyed by QName. WNGPropertySource casts resources to it and turns each set request into
 * a create, update, replace or remove call.
 */
package brinodex.adapter.core.milton.property;

import com.bradmcevoy.http.PropFindableResource;

import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlObject;

import brinodex.adapter.core.milton.WNGAdapterException;

public interface WNGPropertyResource extends PropFindableResource {

	public XmlObject getProperty(QName qn) throws WNGAdapterException;
	
	public void createProperty(QName qn, XmlObject value) throws WNGAdapterException;
	
	public void updateProperty(QName qn, XmlObject value) throws WNGAdapterException;
	
	public void replaceProperty(QName qn, XmlObject value) throws WNGAdapterException;
	
	public void removeProperty(QName qn, XmlObject value) throws WNGAdapterException;
	
	public List<String> getAllPropertyNames() throws WNGAdapterException;
}
