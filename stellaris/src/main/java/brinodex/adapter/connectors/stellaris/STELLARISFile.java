/*
 * Wraps one resource on a STELLARIS server, addressed by a host and a path, and performs the HTTP
 * calls on it through a shared Apache HttpClient. A GET reads graph content, a JSON listing gives
 * the names of child collections and graphs, a PUT that falls back to a POST stores a graph, and a
 * DELETE removes the resource. The constructor makes the host end with a slash and the path start
 * with one, so the full URI joins them without doubling the slash. A non-2xx response becomes a
 * STELLARISFileException carrying the URI, status and reason, and an IOException is wrapped into
 * the same type.
 */
package brinodex.adapter.connectors.stellaris;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.lf5.util.StreamUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

class STELLARISFile implements STELLARISConstants {

	private static final Logger logger = Logger.getLogger(STELLARISFile.class);

	private final String name;
	private final String stellarisHost;
	private final String stellarisPath;
	private final String stellarisUri;
	private final DefaultHttpClient client;

	public STELLARISFile(String name, String stellarisHost,
			String stellarisPath, DefaultHttpClient client) {
		this.name = name;
		this.stellarisHost = (stellarisHost.endsWith("/")) ? stellarisHost
				: stellarisHost + "/";
		this.stellarisPath = (stellarisPath.startsWith("/")) ? stellarisPath
				: "/" + stellarisPath;
		this.stellarisUri = this.stellarisHost
				+ this.stellarisPath.substring(1, this.stellarisPath.length());
		this.client = client;
	}

	public String getName() {
		return name;
	}

	public String getStellarisHost() {
		return stellarisHost;
	}

	public String getStellarisPath() {
		return stellarisPath;
	}

	public String getStellarisUri() {
		return stellarisUri;
	}

	public DefaultHttpClient getHttpClient() {
		return client;
	}

	/**
	 * Returns the body stream of a GET on stellarisUri, and the caller owns it. Closing or fully
	 * reading it is what frees the HttpClient connection. If the response has no entity, an error
	 * is logged and null is returned.
	 */
	public InputStream getGraphContent() throws STELLARISFileException {
		HttpResponse response;
		InputStream instream = null;

		HttpGet get = new HttpGet(stellarisUri);

		try {
			response = client.execute(get);
			StatusLine statusLine = response.getStatusLine();

			// The request is aborted before throwing so the connection is not left holding an
			// unread body.
			if (!isGoodResponse(statusLine.getStatusCode())) {
				get.abort();
				throw new STELLARISFileException(stellarisUri,
						statusLine.getStatusCode(),
						statusLine.getReasonPhrase());
			}

			HttpEntity entity = response.getEntity();
			if (entity != null) {
				instream = entity.getContent();
			}

			if (instream == null)
				logger.error("No InputStream for resource <" + stellarisUri
						+ "> received.");

			logger.info("Resource <" + stellarisUri
					+ "> successfully transferred.");

			return instream;

		} catch (IOException e) {
			get.abort();
			throw new STELLARISFileException(e);
		}
	}

	public ArrayList<String> getCollectionNames()
			throws STELLARISFileException {
		String responseUri = stellarisHost + DIR_STELLARIS + stellarisPath;
		return getResourceNames(URI.create(responseUri), COLLECTION_ID);
	}

	public ArrayList<String> getGraphNames() throws STELLARISFileException {
		String responseUri = stellarisHost + DIR_STELLARIS + stellarisPath;
		return getResourceNames(URI.create(responseUri), GRAPH_ID);
	}

	public void addGraph(String graphName, InputStream content)
			throws STELLARISFileException {

		if (content == null)
			throw new IllegalArgumentException("Content may not be null.");

		HttpPut put = null;
		HttpPost post = null;

		try {
			HttpResponse response;
			put = new HttpPut(stellarisUri + graphName + "?modification=replace");
			put.addHeader("Content-Type", " " + CONTENT_TYPE_RDF_XML);

			// The stream is read fully into memory and closed here. The same byte entity can then
			// be sent again by the fallback POST.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			StreamUtils.copyThenClose(content, out);
			ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
			put.setEntity(entity);
			response = client.execute(put);
			// The body is consumed before the status is checked, which frees the connection for
			// the POST that may follow.
			EntityUtils.consume(response.getEntity());
			StatusLine statusLine = response.getStatusLine();

			logger.info(response.getStatusLine());

			if (!isGoodResponse(statusLine.getStatusCode())) {
				put.releaseConnection();
				// resource does not exist - add it
				post = new HttpPost(stellarisHost);
				post.addHeader("Slug", stellarisPath + graphName);
				post.addHeader("Content-Type", " " + CONTENT_TYPE_RDF_XML);

				post.setEntity(entity);
				response = client.execute(post);
				EntityUtils.consume(response.getEntity());
				statusLine = response.getStatusLine();

				// A failed POST is reported with this resource's URI, not the graph's, together
				// with the POST status.
				if (!isGoodResponse(statusLine.getStatusCode())) {
					post.abort();
					throw new STELLARISFileException(stellarisUri,
							statusLine.getStatusCode(),
							statusLine.getReasonPhrase());
				}

				logger.info("Resource <" + stellarisUri + graphName
						+ "> successfully created.");
				logger.info(response.getStatusLine());
			}

		} catch (IOException e) {
			// Depending on where the IOException arose, only the PUT or both requests exist, so
			// only the non-null ones are aborted.
			if (put != null)
				put.abort();
			if (post != null)
				post.abort();

			throw new STELLARISFileException(e);
		}
	}

	/**
	 * Removes the resource at stellarisUri itself, which may be a graph or a collection. Any 2xx
	 * status counts as success.
	 */
	public void deleteGraph() throws STELLARISFileException {

		HttpResponse response;
		HttpDelete delete = new HttpDelete(this.stellarisUri);

		try {
			response = client.execute(delete);
			StatusLine statusLine = response.getStatusLine();

			if (!isGoodResponse(statusLine.getStatusCode())) {
				delete.abort();
				throw new STELLARISFileException(stellarisUri,
						statusLine.getStatusCode(),
						statusLine.getReasonPhrase());
			}

			logger.info("Resource <" + this.stellarisUri
					+ "> successfully deleted.");
			logger.info(response.getStatusLine());

		} catch (IOException e) {
			delete.abort();
			throw new STELLARISFileException(e);
		}
	}

	/**
	 * GETs the listing, parses it as a JSON object and takes the array under key.
	 * BasicResponseHandler throws an HttpResponseException, which is an IOException, for any
	 * status of 300 or above.
	 */
	private ArrayList<String> getResourceNames(URI uri, String key)
			throws STELLARISFileException {
		String responseBody;
		ArrayList<String> names = new ArrayList<String>();
		HttpGet get = new HttpGet(uri);

		// Create a response handler
		try {
			BasicResponseHandler responseHandler = new BasicResponseHandler();
			responseBody = client.execute(get, responseHandler);
			JSONParser parser = new JSONParser();
			JSONObject jsonObj = (JSONObject) parser.parse(responseBody);
			JSONArray jsonArray = (JSONArray) jsonObj.get(key);

			for (Object resource : jsonArray) {
				// get name of resource
				String[] pathSegments = resource.toString().split("/");
				names.add(pathSegments[pathSegments.length - 1]);
			}

		} catch (ParseException pe) {
			logger.error("Wrong JSON format at position: " + pe.getPosition());
			logger.error(pe);
			throw new STELLARISFileException(pe);
		} catch (IOException e) {
			get.abort();
			throw new STELLARISFileException(e);
		}

		return names;

	}

	/**
	 * Only the 2xx range, 200 through 299 inclusive, counts as success, so redirects fail like
	 * errors.
	 */
	private boolean isGoodResponse(int status) {
		return ((status >= 200) && (status <= 299)) ? true : false;
	}

}
