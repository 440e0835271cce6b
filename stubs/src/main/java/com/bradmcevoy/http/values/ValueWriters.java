// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): picks the writer for a property value.
package com.bradmcevoy.http.values;

import com.bradmcevoy.http.XmlWriter;
import com.bradmcevoy.http.XmlWriter.Type;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import javax.xml.namespace.QName;

public class ValueWriters {
	private final List<ValueWriter> writers;

	public ValueWriters(List<ValueWriter> writers) { this.writers = writers; }

	/** The default writer: null as an empty element, dates in WebDAV form, QName lists as child elements, else text. */
	public ValueWriters() {
		// This stub uses one catch-all writer for every property, while milton's default
		// constructor builds a list of writers for particular value types.
		this(List.of(new ValueWriter() {
			public boolean supports(String nsUri, String localName, Class c) { return true; }

			public Object parse(String nsUri, String localName, String value) { return value; }

			public void writeValue(XmlWriter w, String ns, String prefix, String name, Object val, String href, Map<String, String> nsPrefixes) {
				if (val == null) {
					w.writeElement(prefix, ns, name, Type.NO_CONTENT);
				} else if (val instanceof Collection<?> c) {
					w.writeElement(prefix, ns, name, Type.OPENING);
					for (Object o : c) {
						QName q = (QName) o;
						w.writeElement(q.getPrefix(), q.getNamespaceURI(), q.getLocalPart(), Type.NO_CONTENT);
					}
					w.writeElement(prefix, null, name, Type.CLOSING);
				} else {
					String s;
					if (val instanceof Date d) {
						SimpleDateFormat f = name.equals("creationdate") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")
								: new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
						f.setTimeZone(TimeZone.getTimeZone("GMT"));
						s = f.format(d);
					} else {
						s = val.toString();
					}
					w.writeProperty(prefix, ns, name, XmlWriter.escape(s));
				}
			}
		}));
	}

	public List<ValueWriter> getValueWriters() { return writers; }

	public void writeValue(XmlWriter w, QName qn, Object val, String href, Map<String, String> nsPrefixes) {
		for (ValueWriter vw : writers) {
			if (vw.supports(qn.getNamespaceURI(), qn.getLocalPart(), val == null ? null : val.getClass())) {
				vw.writeValue(w, qn.getNamespaceURI(), qn.getPrefix(), qn.getLocalPart(), val, href, nsPrefixes);
				return;
			}
		}
	}
}
