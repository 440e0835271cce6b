/*
 * Resolves WebDAV paths to STELLARIS resources for one request. The root maps to a folder for the
 * location. Any other path is classified by listing its parent's collections and graphs and
 * matching the last segment, giving a file resource, a folder resource, or null when the name is
 * absent or both kinds share it. Each lookup builds an HTTP client from the request's credentials,
 * and every child STELLARISFile created from it reuses that client. Folder resources call back
 * into getAllResources to list their children.
 */
package brinodex.adapter.connectors.stellaris;

import com.bradmcevoy.common.Path;
import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.log4j.Logger;

import brinodex.adapter.core.milton.WNGAdapterException;
import brinodex.adapter.core.security.UsernamePasswordCredentials;
import brinodex.clients.http.HttpClientProvider;

public class STELLARISResourceFactory implements ResourceFactory,
		STELLARISConstants {

	private static final Logger logger = Logger
			.getLogger(STELLARISResourceFactory.class);
	private STELLARISLocation location;
	private UsernamePasswordCredentials credentials;
	private final String context;

	public STELLARISResourceFactory(STELLARISLocation location,
			UsernamePasswordCredentials credentials, String context) {
		this.location = location;
		this.credentials = credentials;
		// The trailing slash makes each folder's base URL context + "/" + location name.
		this.context = context + "/";
	}

	/**
	 * Returns null rather than throwing when the host is missing, a listing fails, or the name is
	 * not found or is ambiguous. Missing credentials still propagate as WNGAdapterException from
	 * createConnection.
	 */
	public Resource getResource(String host, String _path) {

		STELLARISFile file = null;
		Path path = Path.path(_path);

		try {
			String baseUri = getBaseUri();
			DefaultHttpClient client = createConnection();

			if (path.isRoot()) {
				// should be at host resource
				file = new STELLARISFile(location.getName(), baseUri, "/",
						client);
				return new STELLARISFolderResource(this, file, context
						+ location.getName());
			}

			int resourceType = getResourceType(path.getParent(),
					path.getName(), baseUri, client);
			if (resourceType == CONFLICT_RESOURCE) {
				// two resources with same name -> conflict
				logger.error("Conflict: A Graph and a Collection have the same name. Location <"
						+ location.getName() + "> Path <" + path.toString() + ">");
				return null;
			} else if (resourceType == FILE_RESOURCE) {
				// Graph paths keep no trailing slash, e.g. "/a/g.rdf". Collection paths get one,
				// e.g. "/a/b/", so child names can be appended directly.
				file = new STELLARISFile(path.getName(), baseUri,
						path.toPath(), client);
				return new STELLARISFileResource(file);
			} else if (resourceType == COLLECTION_RESOURCE) {
				file = new STELLARISFile(path.getName(), baseUri,
						path.toPath() + "/", client);
				return new STELLARISFolderResource(this, file, context
						+ location.getName());
			} else {
				// no resources found
				logger.error("Unable to find the requested resource <"
						+ location.getName() + "> for path <" + path.toString() + ">.");
			}
		} catch (IllegalArgumentException e) {
			logger.error("Illegal argument: No resource created.");
			logger.error(e);
		} catch (STELLARISFileException e) {
			logger.error("Unable to get informations about resources for "
					+ location.getName() + ".");
			logger.error(e);
		}

		return null;
	}

	/**
	 * Makes two listing requests, graphs first and then collections, so file resources come before
	 * folders in the result. Each child's path is the parent path with a trailing slash, plus the
	 * name.
	 */
	public List<Resource> getAllResources(STELLARISFile file)
			throws STELLARISFileException {
		List<Resource> children = new ArrayList<Resource>();
		String name;
		STELLARISFile child = null;
		String pathNew = (file.getStellarisPath().endsWith("/")) ? file
				.getStellarisPath() : file.getStellarisPath() + "/";

		// initialise graphs
		Iterator<String> graphs = file.getGraphNames().iterator();
		while (graphs.hasNext()) {
			name = graphs.next();
			child = new STELLARISFile(name, file.getStellarisHost(), pathNew
					+ name, file.getHttpClient());
			children.add(new STELLARISFileResource(child));
		}

		// initialise collections
		Iterator<String> collections = file.getCollectionNames().iterator();
		while (collections.hasNext()) {
			name = collections.next();
			child = new STELLARISFile(name, file.getStellarisHost(), pathNew
					+ name + "/", file.getHttpClient());
			children.add(new STELLARISFolderResource(this, child, context
					+ location.getName()));
		}

		return children;
	}

	/**
	 * Rebuilds the parent as a STELLARISFile, using the location root when the parent is root,
	 * then checks its collection names before its graph names. The result is COLLECTION_RESOURCE,
	 * FILE_RESOURCE, CONFLICT_RESOURCE when the name is both, or -1 when it is neither. For
	 * example, "g.rdf" listed only as a graph gives 0.
	 */
	private int getResourceType(Path parent, String resourceName, String baseUri,
			DefaultHttpClient client) throws STELLARISFileException {
		int resourceType = -1;
		STELLARISFile file;

		if (parent.isRoot()) {
			file = new STELLARISFile(location.getName(), baseUri, "/", client);
		} else {
			file = new STELLARISFile(parent.getName(), baseUri, parent.toPath()
					+ "/", client);
		}

		// Check for collection resource
		Iterator<String> it = file.getCollectionNames().iterator();
		while (it.hasNext()) {
			String name = it.next();
			if (name.equals(resourceName)) {
				resourceType = COLLECTION_RESOURCE;
				break;
			}
		}

		// Check for file resource
		it = file.getGraphNames().iterator();
		while (it.hasNext()) {
			String name = it.next();
			if (name.equals(resourceName)) {
				if (resourceType < 0) {
					// return only file resource
					return FILE_RESOURCE;
				} else {
					// two resources with same name
					return CONFLICT_RESOURCE;
				}
			}
		}

		return resourceType;
	}

	/**
	 * A location without a host throws IllegalArgumentException, which getResource catches and
	 * logs.
	 */
	private String getBaseUri() {
		String baseUri = null;

		if (location.getHost() != null) {
			baseUri = location.getHost();
		} else
			throw new IllegalArgumentException("No host specified!");

		return baseUri;
	}

	/**
	 * Each missing part throws through setException before any later read. So credentials are
	 * known to be non-null before their username and password are read.
	 */
	private DefaultHttpClient createConnection() {
		String userName = null;
		String password = null;

		if (credentials == null)
			setException("No Credentials set");

		if ((userName = credentials.getUsername()) == null)
			setException("No username specified!");
		if ((password = credentials.getPassword()) == null)
			setException("No password specified!");

		return HttpClientProvider.getHttpClient(userName, password);
	}

	/**
	 * Logs first, then throws, so this call never returns normally.
	 */
	private void setException(String message) {
		logger.error(message);
		throw new WNGAdapterException(message);
	}

}
