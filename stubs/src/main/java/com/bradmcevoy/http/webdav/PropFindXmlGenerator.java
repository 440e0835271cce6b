// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): writes a 207 multistatus body.
package com.bradmcevoy.http.webdav;

import com.bradmcevoy.http.XmlWriter;
import com.bradmcevoy.http.XmlWriter.Type;
import com.bradmcevoy.http.values.ValueWriters;
import java.io.OutputStream;
import java.util.Map;
import javax.xml.namespace.QName;

public class PropFindXmlGenerator {
	private final ValueWriters valueWriters;

	public PropFindXmlGenerator(ValueWriters valueWriters) { this.valueWriters = valueWriters; }

	public void generate(Iterable<PropFindResponse> responses, OutputStream out) {
		XmlWriter w = new XmlWriter(out);
		w.writeXMLHeader();
		w.writeElement("D", "DAV:", "multistatus", Type.OPENING);
		for (PropFindResponse r : responses) {
			w.writeElement("D", null, "response", Type.OPENING);
			text(w, "href", r.href);
			if (!r.known.isEmpty()) propstat(w, r.known, r.href, "200 OK");
			if (!r.unknown.isEmpty()) {
				Map<QName, Object> m = new java.util.LinkedHashMap<>();
				r.unknown.forEach(q -> m.put(q, null));
				propstat(w, m, r.href, "404 Not Found");
			}
			w.writeElement("D", null, "response", Type.CLOSING);
		}
		w.writeElement("D", null, "multistatus", Type.CLOSING);
		w.flush();
	}

	private void propstat(XmlWriter w, Map<QName, Object> props, String href, String status) {
		w.writeElement("D", null, "propstat", Type.OPENING);
		w.writeElement("D", null, "prop", Type.OPENING);
		props.forEach((q, v) -> valueWriters.writeValue(w, q, v, href, Map.of("DAV:", "D")));
		w.writeElement("D", null, "prop", Type.CLOSING);
		text(w, "status", "HTTP/1.1 " + status);
		w.writeElement("D", null, "propstat", Type.CLOSING);
	}

	private static void text(XmlWriter w, String name, String text) {
		w.writeElement("D", null, name, Type.OPENING);
		w.writeText(text);
		w.writeElement("D", null, name, Type.CLOSING);
	}
}
