// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): writes XML and HTML to a stream.
package com.bradmcevoy.http;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class XmlWriter {
	public enum Type { OPENING, CLOSING, NO_CONTENT }

	private final OutputStream out;
	private final StringBuilder sb = new StringBuilder();
	private String rootPrefix, rootNs; // the first declaration, taken to be on the root element

	public XmlWriter(OutputStream out) { this.out = out; }

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	public void writeXMLHeader() { sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"); }

	/** Writes a tag; opening and empty tags declare the prefix when a namespace is given. */
	public void writeElement(String prefix, String ns, String name, Type type) {
		String qn = prefix == null || prefix.isEmpty() ? name : prefix + ":" + name;
		if (type == Type.CLOSING) {
			sb.append("</").append(qn).append('>');
			return;
		}
		sb.append('<').append(qn);
		if (rootNs == null && ns != null) {
			rootPrefix = prefix;
			rootNs = ns;
		} else if (ns != null && ns.equals(rootNs) && Objects.equals(prefix, rootPrefix)) {
			ns = null;
		}
		if (ns != null && !ns.isEmpty())
			sb.append(qn.equals(name) ? " xmlns" : " xmlns:" + prefix).append("=\"").append(escape(ns)).append('"');
		sb.append(type == Type.NO_CONTENT ? "/>" : ">");
	}

	/** Writes an element holding the value as it is (the value may be XML). */
	public void writeProperty(String prefix, String ns, String name, String value) {
		writeElement(prefix, ns, name, Type.OPENING);
		sb.append(value);
		writeElement(prefix, null, name, Type.CLOSING);
	}

	public void writeText(String text) { sb.append(escape(text)); }
	public void open(String name) { sb.append('<').append(name).append('>'); }
	public void close(String name) { sb.append("</").append(name).append('>'); }
	public Element begin(String name) { return new Element(name); }

	public void flush() {
		try {
			out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
			out.flush();
			sb.setLength(0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public class Element {
		private final String name;
		private boolean opened;

		Element(String name) {
			this.name = name;
			sb.append('<').append(name);
		}

		public Element writeAtt(String att, String value) {
			sb.append(' ').append(att).append("=\"").append(escape(value)).append('"');
			return this;
		}

		public Element open() {
			sb.append('>');
			opened = true;
			return this;
		}

		public Element writeText(String text) {
			if (!opened) open();
			XmlWriter.this.writeText(text);
			return this;
		}

		public XmlWriter close() {
			sb.append(opened ? "</" + name + ">" : "/>");
			return XmlWriter.this;
		}
	}
}
