/*
 * Exposes one STELLARIS graph as a Milton WebDAV file resource. Reading, length, delete, move and
 * copy all delegate to the wrapped STELLARISFile. Move and copy cast the destination to
 * STELLARISFolderResource, whose file receives the graph under the new name. Dates, unique id,
 * realm and max age are null, and authentication and authorisation accept every request.
 */
package brinodex.adapter.connectors.stellaris;

import com.bradmcevoy.http.Auth;
import com.bradmcevoy.http.CollectionResource;
import com.bradmcevoy.http.CopyableResource;
import com.bradmcevoy.http.DeletableResource;
import com.bradmcevoy.http.GetableResource;
import com.bradmcevoy.http.MoveableResource;
import com.bradmcevoy.http.PropFindableResource;
import com.bradmcevoy.http.Range;
import com.bradmcevoy.http.Request;
import com.bradmcevoy.http.exceptions.BadRequestException;
import com.bradmcevoy.http.exceptions.ConflictException;
import com.bradmcevoy.http.exceptions.NotAuthorizedException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.lf5.util.StreamUtils;

public class STELLARISFileResource implements GetableResource,
		PropFindableResource, DeletableResource, MoveableResource,
		CopyableResource, STELLARISConstants {

	private static final Logger logger = Logger
			.getLogger(STELLARISFileResource.class);
	private STELLARISFile file;

	public STELLARISFileResource(STELLARISFile file) {
		
		this.file = file;
	}

	/**
	 * The length is found by downloading the whole graph and counting its bytes, so each call
	 * costs a full GET. Any IOException yields null.
	 */
	public Long getContentLength() {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			StreamUtils.copyThenClose(file.getGraphContent(), bos);
			return new Long(bos.toByteArray().length);
		} catch (IOException e) {
			logger.error("Error occured when calculating the content length of "
					+ file.getStellarisUri() + ".");
			logger.error(e);

			return null;
		}
	}

	/**
	 * The type is chosen from the name alone, and accepts is ignored. A ".rdf" or ".rdfs" suffix
	 * gives application/rdf+xml, and any other name gives text/plain.
	 */
	public String getContentType(String accepts) {

		return (file.getName().endsWith(GRAPH_RDF_EXTENSION)
				|| file.getName().endsWith(GRAPH_RDFS_EXTENSION)) ? CONTENT_TYPE_RDF_XML
				: CONTENT_TYPE_TEXT;
	}

	public Long getMaxAgeSeconds(Auth auth) {

		return null;
	}

	public void sendContent(OutputStream out, Range range,
			Map<String, String> params, String contentType) throws IOException,
			NotAuthorizedException, BadRequestException {

		// Streams the graph straight to the client, and copyThenClose closes both streams. Range
		// and params are not applied.
		StreamUtils.copyThenClose(file.getGraphContent(), out);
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

	public Date getCreateDate() {

		return null;
	}

	/**
	 * Any failure of the DELETE is reported to Milton as a bad request.
	 */
	public void delete() throws BadRequestException {
		try {
			file.deleteGraph();
		} catch (STELLARISFileException e) {
			e.printStackTrace();
			throw new BadRequestException(this);
		}
	}

	/**
	 * The graph is added to the destination before the source is deleted. If the add fails, the
	 * source is untouched. If the delete then fails, both copies remain. Any IOException,
	 * including STELLARISFileException, becomes a conflict.
	 */
	public void moveTo(CollectionResource dest, String name)
			throws ConflictException {
		STELLARISFile sf = ((STELLARISFolderResource) dest).getProperties();

		try {
			sf.addGraph(name, file.getGraphContent());
			file.deleteGraph();
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConflictException(this);
		}

	}

	/**
	 * Same as a move without removing the source.
	 */
	public void copyTo(CollectionResource dest, String name)
			throws ConflictException {
		STELLARISFile sf = ((STELLARISFolderResource) dest).getProperties();

		try {
			sf.addGraph(name, file.getGraphContent());
		} catch (IOException e) {
			e.printStackTrace();
			throw new ConflictException(this);
		}

	}
}
