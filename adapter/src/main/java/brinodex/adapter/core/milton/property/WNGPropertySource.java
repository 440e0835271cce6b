/*
 * Connects Milton's property handling to WNGPropertyResource. Names are listed in the
 * User-Defined-Metadata namespace with prefix UDM, and values are returned as WNGString so that
 * WNGStringValueWriter renders them. Each write is parsed from an XML envelope whose method
 * attribute picks the resource operation. Resources of other types report no names and UNKNOWN
 * metadata.
 */
package brinodex.adapter.core.milton.property;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.Response;
import com.bradmcevoy.property.PropertySource;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.NodeList;

import brinodex.adapter.core.milton.WNGAdapterException;
import brinodex.adapter.property.Constants;

public class WNGPropertySource implements PropertySource, Constants {

	private static final Logger logger = Logger.getLogger(WNGPropertySource.class);
	
	@Override
	public void clearProperty(QName name, Resource resource) {
		//TODO: NOT YET SUPPORTED
	}

	@Override
	public List<QName> getAllPropertyNames(Resource resource) {
		if (resource instanceof WNGPropertyResource){
			List<QName> propNames = new ArrayList<QName>();
			
			for (String property: ((WNGPropertyResource) resource).getAllPropertyNames()){
				// Every stored name is exposed in the User-Defined-Metadata namespace with prefix
				// UDM, a pair that getPropertyMetaData accepts back.
				propNames.add(new QName("User-Defined-Metadata", property, "UDM"));
			}
			
			return propNames;
		}
		else
			return new ArrayList<QName>();
	}

	@Override
	public Object getProperty(QName name, Resource resource) {
		String xmlString = new String();
		
		XmlObject value = ((WNGPropertyResource) resource).getProperty(name);
		
		// A null value yields an empty WNGString rather than null.
		if (value != null)
			xmlString += value.toString();
		
		return new WNGString(xmlString);
	}

	@Override
	public PropertyMetaData getPropertyMetaData(QName name, Resource resource) {
		// A resource without such properties, or a name matching neither the namespace nor the
		// prefix, is UNKNOWN. Otherwise a match on either one makes it writable.
		if (!(resource instanceof WNGPropertyResource) || !name.getNamespaceURI().equals("User-Defined-Metadata") && !name.getPrefix().equals("UDM"))
			return PropertyMetaData.UNKNOWN;
		
		// Declaring WNGString as the value type is what lets WNGStringValueWriter.supports pick
		// these properties for output.
		return new PropertyMetaData(PropertyAccessibility.WRITABLE, WNGString.class);
	}

	@Override
	public void setProperty(QName name, Object value, Resource resource) throws WNGAdapterException {
		XmlCursor c = null;
		try {
			// parse XML
			XmlObject o = XmlObject.Factory.parse((String) value);
			
			// The value must look like <p method="CREATE"><v><a/></v></p>. The root's first
			// attribute must be method and must name an Option constant exactly, and its first
			// child element must hold exactly one node; here createProperty receives the parsed
			// <a/>.
			c = o.newCursor();

			// search for "method" attribute
			c.toNextToken();

			// go to first attribute
			if (!c.toFirstAttribute()) 
				throw new XmlException("No Option attribute found.");
			
			// get attribute name
			if (!c.getName().getLocalPart().equals("method"))
				throw new XmlException("No method attribute name.");

			// get attribute value
			Option option = Option.valueOf(c.getTextValue());

			// search for UDM data
			c.toParent();
			// The cursor moves back from the attribute to the root and then into its first child
			// element; a root with no child element is rejected.
			if (!c.toFirstChild()) 
				throw new XmlException("Wrong XML structure");

			// get node list
			NodeList nl = c.newDomNode().getChildNodes();

			// check if UDM element is valid
			if (nl.getLength() != 1)
				throw new XmlException("Wrong XML structure");
			
			// create 
			if (option.equals(Option.CREATE))
				((WNGPropertyResource) resource).createProperty(name, XmlObject.Factory.parse(nl.item(0)));
			// update
			else if (option.equals(Option.UPDATE))
				((WNGPropertyResource) resource).updateProperty(name, XmlObject.Factory.parse(nl.item(0)));
			// replace
			else if (option.equals(Option.REPLACE))
				((WNGPropertyResource) resource).replaceProperty(name, XmlObject.Factory.parse(nl.item(0)));
			// remove
			else if (option.equals(Option.REMOVE))
				((WNGPropertyResource) resource).removeProperty(name, XmlObject.Factory.parse(nl.item(0)));
			
			// error
			else
				throw new Exception ("Wrong Option set.");
		}
		catch (WNGAdapterException e){
			logger.error(e);
			// Resource errors pass through unchanged so that their own status reaches the client.
			throw e;
		}
		catch (Exception e) {
			logger.error(e);
			// Parse errors, a wrong structure, or a method value that Option.valueOf rejects all
			// become a 500 carrying the exception message.
			throw new WNGAdapterException(Response.Status.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
		finally {
			// The cursor is disposed on every path, failures included.
			if (c != null) c.dispose();
		}
			
	}

}
