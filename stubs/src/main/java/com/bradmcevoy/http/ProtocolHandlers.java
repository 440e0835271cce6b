// Stand-in for the milton 1.x WebDAV library (not served on Maven Central): the handlers of the HTTP and WebDAV methods.
package com.bradmcevoy.http;

import com.bradmcevoy.http.Request.Method;
import com.bradmcevoy.http.Response.Status;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;
import com.bradmcevoy.http.http11.CustomPostHandler;
import com.bradmcevoy.http.webdav.PropFindResponse;
import com.bradmcevoy.http.webdav.WebDavResponseHandler;
import com.bradmcevoy.property.PropertySource;
import java.io.IOException;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ProtocolHandlers {
	private static final String DAV = "DAV:";

	private interface Step {
		void run(HttpManager m, Request q, Response s) throws IOException, NotAuthorizedException, ConflictException, BadRequestException;
	}

	private final WebDavResponseHandler rh;
	private final List<PropertySource> sources;
	private final AuthenticationService authService = new AuthenticationService();
	private final Map<Method, Handler> handlers = new EnumMap<>(Method.class);

	/** @param sources where PROPFIND and PROPPATCH find properties beyond the standard DAV ones */
	public ProtocolHandlers(WebDavResponseHandler responseHandler, List<PropertySource> sources) {
		this.rh = responseHandler;
		this.sources = sources;
		add(Method.GET, (m, q, s) -> get(m, q, s, true));
		add(Method.HEAD, (m, q, s) -> get(m, q, s, false));
		add(Method.OPTIONS, this::options);
		add(Method.PROPFIND, this::propFind);
		add(Method.PROPPATCH, this::propPatch);
		add(Method.PUT, this::put);
		add(Method.DELETE, this::delete);
		add(Method.MKCOL, this::mkcol);
		add(Method.COPY, (m, q, s) -> copyMove(m, q, s, false));
		add(Method.MOVE, (m, q, s) -> copyMove(m, q, s, true));
		// No LOCK or UNLOCK handlers are registered, so those WebDAV methods have no handler in
		// this stub, unlike milton 1.x, which handles them for lockable resources.
		add(Method.POST, this::post);
	}

	private void add(Method method, Step step) {
		handlers.put(method, (m, q, s) -> {
			try {
				step.run(m, q, s);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	public Handler get(Method method) { return handlers.get(method); }

	/** The decoded path of a URL or URI. */
	static String pathOf(String url) {
		int i = url.indexOf("://");
		if (i >= 0) {
			i = url.indexOf('/', i + 3);
			url = i < 0 ? "/" : url.substring(i);
		}
		i = url.indexOf('?');
		if (i >= 0) url = url.substring(0, i);
		return URLDecoder.decode(url.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	private static String trim(String p) {
		return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
	}

	private static String parentOf(String p) {
		int i = trim(p).lastIndexOf('/');
		return i <= 0 ? "/" : p.substring(0, i);
	}

	private static String nameOf(String p) {
		p = trim(p);
		return p.substring(p.lastIndexOf('/') + 1);
	}

	private static Resource find(HttpManager m, Request q, String path) {
		return m.getResourceFactory().getResource(q.getHeader("Host"), path);
	}

	/** Authenticates and authorises the request on r; answers 401 and returns false when refused. */
	private boolean allowed(Resource r, Request q, Response s) {
		Auth a = authService.authenticate(r, q);
		if ((a == null || a.getTag() != null) && r.authorise(q, q.getMethod(), a)) return true;
		rh.respondUnauthorised(r, s, q);
		return false;
	}

	/** The resource of the request URL once authorised; null when 404 or 401 was answered. */
	private Resource target(HttpManager m, Request q, Response s) {
		Resource r = find(m, q, pathOf(q.getAbsoluteUrl()));
		if (r == null) rh.respondNotFound(s, q);
		return r != null && allowed(r, q, s) ? r : null;
	}

	private void get(HttpManager m, Request q, Response s, boolean body) throws IOException, NotAuthorizedException, BadRequestException {
		Resource r = target(m, q, s);
		if (r != null) {
			if (!(r instanceof GetableResource g)) {
				rh.respondMethodNotAllowed(r, s, q);
				return;
			}
			String redirect = r.checkRedirect(q);
			if (redirect != null) {
				s.setStatus(Status.SC_MOVED_TEMPORARILY);
				s.setHeader("Location", redirect);
				return;
			}
			String type = g.getContentType(q.getHeader("Accept"));
			Long length = g.getContentLength();
			s.setStatus(Status.SC_OK);
			if (type != null) s.setContentType(type);
			if (length != null) s.setHeader("Content-Length", length.toString());
			// The content is always sent whole: any Range header is ignored and a null range is
			// passed, so this stub never answers 206, unlike milton, which serves partial content
			// for ranged GETs.
			if (body) g.sendContent(s.getOutputStream(), null, q.getParams(), type);
		}
	}

	private void options(HttpManager m, Request q, Response s) {
		s.setStatus(Status.SC_OK);
		// The same fixed Allow list is sent for every path and resource, unlike milton, which
		// works the allowed methods out from the type of the requested resource.
		s.setHeader("Allow", "GET, HEAD, OPTIONS, PROPFIND, PROPPATCH, PUT, DELETE, MKCOL, COPY, MOVE, POST");
		s.setHeader("DAV", m.getResourceFactory().getSupportedLevels());
	}

	private void post(HttpManager m, Request q, Response s) {
		for (CustomPostHandler h : m.getCustomPostHandlers()) {
			if (h.supports(q)) {
				h.process(q, s);
				return;
			}
		}
		rh.respondMethodNotAllowed(null, s, q);
	}

	/** The root element of the XML body, or null when the body is empty. */
	private static Element body(Request q, Resource r) throws IOException, BadRequestException {
		byte[] b = q.getInputStream().readAllBytes();
		if (new String(b, StandardCharsets.UTF_8).isBlank()) return null;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			return f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(b)).getDocumentElement();
		} catch (Exception e) {
			throw new BadRequestException(r, "Invalid XML body: " + e.getMessage());
		}
	}

	private static List<Element> children(Node n, String localName) {
		List<Element> l = new ArrayList<>();
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element e && (localName == null || localName.equals(e.getLocalName()))) l.add(e);
		return l;
	}

	/** The QName of an element, keeping the prefix the request used. */
	private static QName qname(Element e) {
		String ns = e.getNamespaceURI(), p = e.getPrefix();
		return new QName(ns == null ? "" : ns, e.getLocalName(), p == null ? "" : p);
	}

	private PropertySource sourceOf(QName n, Resource r) {
		for (PropertySource ps : sources)
			if (!ps.getPropertyMetaData(n, r).isUnknown()) return ps;
		return null;
	}

	private Map<QName, Object> davProps(Resource r) {
		Map<QName, Object> v = new LinkedHashMap<>();
		v.put(new QName(DAV, "displayname", "D"), r.getName());
		v.put(new QName(DAV, "resourcetype", "D"), rh.getResourceTypes(r));
		if (r instanceof GetableResource g) {
			v.put(new QName(DAV, "getcontenttype", "D"), g.getContentType(null));
			if (!(r instanceof CollectionResource)) v.put(new QName(DAV, "getcontentlength", "D"), g.getContentLength());
		}
		v.put(new QName(DAV, "getlastmodified", "D"), r.getModifiedDate());
		if (r instanceof PropFindableResource p) v.put(new QName(DAV, "creationdate", "D"), p.getCreateDate());
		v.values().removeIf(o -> o == null);
		return v;
	}

	/** names null: all properties (just their names when namesOnly). */
	private PropFindResponse props(Resource r, String href, List<QName> names, boolean namesOnly) {
		Map<QName, Object> dav = davProps(r), found = new LinkedHashMap<>();
		List<QName> missing = new ArrayList<>();
		if (names == null) {
			found.putAll(dav);
			for (PropertySource ps : sources)
				for (QName n : ps.getAllPropertyNames(r)) found.put(n, namesOnly ? null : ps.getProperty(n, r));
			if (namesOnly) found.replaceAll((k, v) -> null);
		} else {
			for (QName n : names) {
				PropertySource ps;
				if (dav.containsKey(n)) found.put(n, dav.get(n));
				else if (DAV.equals(n.getNamespaceURI()) || (ps = sourceOf(n, r)) == null) missing.add(n);
				else found.put(n, ps.getProperty(n, r));
			}
		}
		return new PropFindResponse(href, found, missing);
	}

	private void propFind(HttpManager m, Request q, Response s) throws IOException, BadRequestException {
		Resource r = target(m, q, s);
		if (r == null) return;
		Element body = body(q, r);
		List<QName> names = null;
		boolean namesOnly = false;
		if (body != null) {
			for (Element p : children(body, "prop")) {
				names = new ArrayList<>();
				for (Element e : children(p, null)) names.add(qname(e));
			}
			namesOnly = !children(body, "propname").isEmpty();
		}
		String href = q.getRequestURI();
		List<PropFindResponse> list = new ArrayList<>();
		list.add(props(r, href, names, namesOnly));
		if (!"0".equals(q.getHeader("Depth")) && r instanceof CollectionResource c && c.getChildren() != null) {
			String base = href.endsWith("/") ? href : href + "/";
			for (Resource k : c.getChildren()) {
				String name = URLEncoder.encode(k.getName(), StandardCharsets.UTF_8).replace("+", "%20");
				list.add(props(k, base + name + (k instanceof CollectionResource ? "/" : ""), names, namesOnly));
			}
		}
		rh.respondPropFind(list, s, q);
	}

	/** The child nodes of e as an XML string. */
	private static String inner(Element e) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter w = new StringWriter();
			for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) t.transform(new DOMSource(c), new StreamResult(w));
			return w.toString();
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	private void propPatch(HttpManager m, Request q, Response s) throws IOException, BadRequestException {
		Resource r = target(m, q, s);
		if (r == null) return;
		Element body = body(q, r);
		if (body == null) throw new BadRequestException(r, "Empty PROPPATCH body");
		Map<QName, Object> done = new LinkedHashMap<>();
		List<QName> missing = new ArrayList<>();
		for (Element op : children(body, null)) {
			for (Element prop : children(op, "prop")) {
				for (Element e : children(prop, null)) {
					QName n = qname(e);
					PropertySource ps = sourceOf(n, r);
					if (ps == null) {
						missing.add(n);
					} else {
						ps.setProperty(n, inner(e), r);
						done.put(n, null);
					}
				}
			}
		}
		rh.respondPropFind(List.of(new PropFindResponse(q.getRequestURI(), done, missing)), s, q);
	}

	private void put(HttpManager m, Request q, Response s) throws IOException, NotAuthorizedException, ConflictException, BadRequestException {
		String path = pathOf(q.getAbsoluteUrl());
		Resource parent = find(m, q, parentOf(path)), old = find(m, q, path);
		if (!(parent instanceof PutableResource p)) {
			if (parent == null) rh.respondConflict(null, s, q, null);
			else rh.respondMethodNotAllowed(parent, s, q);
		} else if (allowed(old != null ? old : parent, q, s)) {
			String length = q.getHeader("Content-Length");
			p.createNew(nameOf(path), q.getInputStream(), length == null ? null : Long.valueOf(length), q.getHeader("Content-Type"));
			s.setStatus(old == null ? Status.SC_CREATED : Status.SC_NO_CONTENT);
		}
	}

	private void delete(HttpManager m, Request q, Response s) throws NotAuthorizedException, ConflictException, BadRequestException {
		Resource r = target(m, q, s);
		if (r != null) {
			if (!(r instanceof DeletableResource d)) {
				rh.respondMethodNotAllowed(r, s, q);
				return;
			}
			d.delete();
			s.setStatus(Status.SC_NO_CONTENT);
		}
	}

	private void mkcol(HttpManager m, Request q, Response s) throws NotAuthorizedException, ConflictException, BadRequestException {
		String path = pathOf(q.getAbsoluteUrl());
		Resource parent = find(m, q, parentOf(path));
		if (!(parent instanceof MakeCollectionableResource c)) {
			if (parent == null) rh.respondConflict(null, s, q, null);
			else rh.respondMethodNotAllowed(parent, s, q);
		} else if (allowed(parent, q, s)) {
			if (find(m, q, path) != null) {
				rh.respondMethodNotAllowed(parent, s, q);
				return;
			}
			c.createCollection(nameOf(path));
			s.setStatus(Status.SC_CREATED);
		}
	}

	/** The part of the client's path that the data-source path lacks, e.g. /webdav/irods1. */
	private static String prefix(Request q) {
		String uri = pathOf(q.getRequestURI()), path = pathOf(q.getAbsoluteUrl());
		if (path.equals("/")) return trim(uri).equals("/") ? "" : trim(uri);
		return uri.endsWith(path) ? uri.substring(0, uri.length() - path.length()) : "";
	}

	private void copyMove(HttpManager m, Request q, Response s, boolean move) throws NotAuthorizedException, ConflictException, BadRequestException {
		Resource r = target(m, q, s);
		if (r == null) return;
		if (!(move ? r instanceof MoveableResource : r instanceof CopyableResource)) {
			rh.respondMethodNotAllowed(r, s, q);
			return;
		}
		String dest = q.getHeader("Destination");
		if (dest == null) throw new BadRequestException(r, "No Destination header");
		String path = pathOf(dest), prefix = prefix(q);
		if (path.startsWith(prefix)) path = path.substring(prefix.length());
		if (path.isEmpty()) path = "/";
		if (!(find(m, q, parentOf(path)) instanceof CollectionResource parent)) {
			rh.respondConflict(r, s, q, null);
			return;
		}
		Resource old = find(m, q, path);
		if (old != null && "F".equalsIgnoreCase(q.getHeader("Overwrite"))) {
			rh.respondPreconditionFailed(q, s, r);
			return;
		}
		if (move) ((MoveableResource) r).moveTo(parent, nameOf(path));
		else ((CopyableResource) r).copyTo(parent, nameOf(path));
		s.setStatus(old == null ? Status.SC_CREATED : Status.SC_NO_CONTENT);
	}
}
