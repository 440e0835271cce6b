/*
 * Writes WNGString property values into Milton's XML output under the UDM prefix and the
 * User-Defined-Metadata namespace.
 */
package brinodex.adapter.core.milton.property;

import com.bradmcevoy.http.XmlWriter;
import com.bradmcevoy.http.values.ValueWriter;

import java.util.Map;

/**
 * The simplest type of ValueWriter (for attributes of class WNGString, written
 * in the User-Defined-Metadata namespace)
 */
public class WNGStringValueWriter implements ValueWriter {

	@Override
	public Object parse(String namespaceURI, String localPart, String value) {
		return value;
	}

	@Override
	public boolean supports(String namespaceURI, String localPart, Class clazz) {
		// Only the exact class WNGString matches, not subclasses.
		return WNGString.class.equals(clazz);
	}

	@Override
	public void writeValue(XmlWriter writer, String nsUri, String prefix, String localName, Object val, String href, Map<String, String> nsPrefixes) {
		// The passed namespace and prefix are ignored. A null value gives an empty element;
		// otherwise the value's toString text is written.
		if (val == null)
			writer.writeElement("UDM", "User-Defined-Metadata", localName, XmlWriter.Type.NO_CONTENT);
		else
			writer.writeProperty("UDM", "User-Defined-Metadata", localName, val.toString());
	}
}
