// Stand-in for the UNICORE grid client library (the version the code calls is not served on Maven Central, nor is a grid server had here):
// a SAML 2 assertion document; toString gives its XML.
package xmlbeans.org.oasis.saml2.assertion;

import java.io.IOException;
import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class AssertionDocument {
	private final String xml;

	private AssertionDocument(String xml) {
		this.xml = xml;
	}

	@Override
	public String toString() {
		return xml;
	}

	public static class Factory {
		/** Parses the XML; its root must be a SAML 2 Assertion. */
		public static AssertionDocument parse(String xml) throws Exception {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element e = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
			if (!"urn:oasis:names:tc:SAML:2.0:assertion".equals(e.getNamespaceURI()) || !"Assertion".equals(e.getLocalName()))
				throw new IOException("Not a SAML 2 assertion: " + e.getTagName());
			return new AssertionDocument(xml);
		}
	}
}
