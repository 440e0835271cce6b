/*
 * Exposes a STELLARIS collection as a Milton WebDAV folder. Children are listed afresh on each
 * call through the resource factory, which turns graph and collection names into file and folder
 * resources, and child lookup scans that list. A GET renders an HTML table of the children, built
 * once and then cached in this object. New graphs are stored through the wrapped STELLARISFile,
 * while copying or moving a collection is refused with a conflict.
 */
package brinodex.adapter.connectors.stellaris;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.FolderResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.XmlWriter;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import brinodex.adapter.core.milton.WNGAdapterException;

public class STELLARISFolderResource implements FolderResource,
		STELLARISConstants {

	private static final Logger logger = Logger
			.getLogger(STELLARISFolderResource.class);
	/**
	 * Set by the first generateContent call and never cleared, so later changes to the collection
	 * do not appear in this instance's page.
	 */
	private ByteArrayOutputStream cachedContent;
	private STELLARISFile file;
	private final String baseURL;

	private STELLARISResourceFactory resourceFactory;

	public STELLARISFolderResource(STELLARISResourceFactory resourceFactory,
			STELLARISFile file, String baseURL) {
		this.file = file;
		this.baseURL = baseURL;
		this.resourceFactory = resourceFactory;
	}

	public Long getContentLength() {

		return null;

	}

	/**
	 * Only an Accept value containing text/html yields a type. A null value or any other value
	 * gives null.
	 */
	public String getContentType(String accepts) {
		
		logger.info("get content type, client accepts: " + accepts);

		if (accepts == null) {
			return null;
		} else if (accepts.contains("text/html")) {

			return "text/html";
		} else {

			return null;
		}
	}

	public Long getMaxAgeSeconds(Auth auth) {

		return null;
	}

	public void sendContent(OutputStream out, Range range,
			Map<String, String> params, String contentType) throws IOException,
			NotAuthorizedException, BadRequestException {
		generateContent();
		out.write(cachedContent.toByteArray());
		out.flush();
	}

	/**
	 * Synchronized so that concurrent GETs build the page once. Each link is baseURL + path + "/"
	 * + child name, with leading slashes stripped from the name and every "//" then collapsed. For
	 * example, "ctx/loc" + "/a/" + "/" + "g.rdf" gives "ctx/loc/a//g.rdf", which becomes
	 * "ctx/loc/a/g.rdf".
	 */
	protected synchronized ByteArrayOutputStream generateContent() {
		if (cachedContent != null) {
			return cachedContent;
		}
		cachedContent = new ByteArrayOutputStream();
		XmlWriter w = new XmlWriter(cachedContent);
		w.open("html");
		w.open("body");
		w.open("h1");
		w.writeText(baseURL);
		w.close("h1");
		w.open("table");
		for (Resource r : getChildren()) {
			w.open("tr");
			w.open("td");
			String childName = r.getName();
			while (childName.startsWith("/")) {
				childName = childName.substring(1);
			}
			String childURL = baseURL + file.getStellarisPath() + "/"
					+ childName;
			childURL = childURL.replaceAll("//", "/");
			w.begin("a").writeAtt("href", childURL).open()
					.writeText(r.getName()).close();

			w.close("td");
			// The child types built by the factory return null dates, so this cell shows "null".
			w.begin("td").open().writeText(r.getModifiedDate() + "").close();

			String details = "dir";
			// Folders are marked "dir", and graphs get an empty details cell.
			if (!(r instanceof FolderResource)) {
				details = "";
			}
			w.begin("td").open().writeText(details).close();
			w.close("tr");
		}
		w.close("table");
		w.close("body");
		w.close("html");
		w.flush();
		return cachedContent;
	}

	public Object authenticate(String user, String password) {

		return Boolean.TRUE;
	}

	public boolean authorise(Request request, Request.Method method, Auth auth) {

		return true;
	}

	public String checkRedirect(Request request) {

		return null;
	}

	@Override
	public Date getModifiedDate() {

		return null;
	}

	@Override
	public String getName() {

		return file.getName();
	}

	public String getRealm() {

		return null;
	}

	public String getUniqueId() {

		return null;
	}

	/**
	 * Only builds a folder object for path + dirname + "/", e.g. "/a/" and "b" give "/a/b/". No
	 * request reaches the server here.
	 */
	public CollectionResource createCollection(String dirname)
			throws NotAuthorizedException, ConflictException {

		return new STELLARISFolderResource(
				resourceFactory, new STELLARISFile(dirname,
						file.getStellarisHost(), file.getStellarisPath()
								+ dirname + "/", file.getHttpClient()), baseURL);
	}

	/**
	 * Each lookup lists the collection again over HTTP. The match is exact and case-sensitive, and
	 * null means no child has that name.
	 */
	public Resource child(String childName) {
		for (Resource r : getChildren()) {

			if (r.getName().equals(childName)) {
				return r;
			}
		}

		return null;
	}

	/**
	 * A listing failure is rethrown unchecked as WNGAdapterException naming this collection.
	 */
	public List<? extends Resource> getChildren() {
		List<Resource> children = new ArrayList<Resource>();

		try {
			children.addAll(resourceFactory.getAllResources(file));
		} catch (STELLARISFileException e) {
			logger.error("Error while getting children for "
					+ file.getStellarisUri());
			e.printStackTrace();
			throw new WNGAdapterException("Unable to list " + file.getName());
		}

		return children;
	}

	/**
	 * Stores the stream as the graph newName under this collection, then returns a file resource
	 * for path + newName. length and contentType are unused, and the upload is always labelled
	 * application/rdf+xml. A store failure surfaces as an IOException wrapping the
	 * STELLARISFileException.
	 */
	public Resource createNew(String newName, InputStream inputStream,
			Long length, String contentType) throws IOException,
			ConflictException {
		try {
			file.addGraph(newName, inputStream);
			return new STELLARISFileResource(new STELLARISFile(newName,
					file.getStellarisHost(), file.getStellarisPath() + newName,
					file.getHttpClient()));
		} catch (STELLARISFileException e) {
			logger.error(e);
			throw new IOException(e);
		}
	}

	public void copyTo(CollectionResource dest, String name)
			throws ConflictException {
		throw new ConflictException(this, "A collection cannot be copied.");
	}

	/**
	 * Deletes the collection at its own URI, and any failure becomes a bad request.
	 */
	public void delete() throws BadRequestException {
		try {
			file.deleteGraph();
		} catch (STELLARISFileException e) {

			e.printStackTrace();
			throw new BadRequestException(this);
		}
	}

	public void moveTo(CollectionResource dest, String name)
			throws ConflictException {
		throw new ConflictException(this, "A collection cannot be moved.");
	}

	public Date getCreateDate() {

		return null;
	}

	/**
	 * File resources use this to reach the target STELLARISFile when moving or copying into this
	 * folder.
	 */
	public STELLARISFile getProperties() {
		return file;
	}

}
