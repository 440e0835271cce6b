// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): writes property values of some types.
package com.bradmcevoy.http.values;

import com.bradmcevoy.http.XmlWriter;
import java.util.Map;

public interface ValueWriter {
	boolean supports(String nsUri, String localName, Class c);
	void writeValue(XmlWriter writer, String nsUri, String prefix, String localName, Object val, String href, Map<String, String> nsPrefixes);
	Object parse(String nsUri, String localName, String value);
}
