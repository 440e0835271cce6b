/*
 * Drives the stellaris1 data source against an RdfStore served on PORT with its own user and
 * password. Graphs are seeded straight into the store, then listed, read, written, copied, moved
 * and deleted through the adapter. Graph paths come from the Slug header, and a collection shows
 * up as a path prefix shared by graphs.
 */
package brinodex.adapter.server;

import static brinodex.adapter.server.TestServer.sendAs;
import static org.junit.Assert.*;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

import brinodex.stubs.rdfstore.RdfStore;

public class StellarisTest {
	private static final int PORT = 18890; // as stellaris1 in conf/adapter-config.xml
	private static final String DS = "/webdav/stellaris1/";
	/**
	 * The field is static so a test that stops the store can start a new one on the same port for
	 * the tests that follow.
	 */
	private static RdfStore store;

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		store = new RdfStore(PORT, "rdfuser", "rdf-secret");
	}

	static String rdf(String about) {
		// Graph bodies are compared as whole strings, so the adapter must return a graph
		// unchanged.
		return "<rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"><rdf:Description rdf:about=\"" + about + "\"/></rdf:RDF>";
	}

	/** Creates a graph in the store itself, as its own clients do. */
	static void seed(String slug, String body) throws Exception {
		HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + PORT + "/"))
				.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("rdfuser:rdf-secret".getBytes()))
				.header("Slug", slug).POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
		// The seed must get 201, so a graph the store refuses fails the test at once.
		assertEquals(201, r.statusCode());
	}

	static HttpResponse<String> alice(String method, String path, String body, String... headers) throws Exception {
		return sendAs("alice", "alice-secret", method, path, body, headers);
	}

	@Test
	public void listsCollectionsAndGraphsAsHtml() throws Exception {
		seed("/top.rdf", rdf("top"));
		seed("/list/g.rdf", rdf("g"));
		HttpResponse<String> r = alice("GET", DS, null, "Accept", "text/html");
		assertEquals(200, r.statusCode());
		// Seeding list/g.rdf alone makes list appear as a linked collection at the root.
		assertTrue(r.body(), r.body().contains("href=\"/webdav/stellaris1/top.rdf\"") && r.body().contains("href=\"/webdav/stellaris1/list\""));
		r = alice("GET", DS + "list", null, "Accept", "text/html");
		assertTrue(r.body(), r.body().contains("href=\"/webdav/stellaris1/list/g.rdf\""));
	}

	@Test
	public void getsAGraph() throws Exception {
		seed("/get.rdf", rdf("get"));
		HttpResponse<String> r = alice("GET", DS + "get.rdf", null);
		assertEquals(200, r.statusCode());
		assertEquals(rdf("get"), r.body());
		// A graph is served as application/rdf+xml.
		assertEquals("application/rdf+xml", r.headers().firstValue("Content-Type").get());
	}

	@Test
	public void putCreatesAndReplacesAGraph() throws Exception {
		assertEquals(201, alice("PUT", DS + "put.rdf", rdf("one")).statusCode());
		assertEquals(rdf("one"), alice("GET", DS + "put.rdf", null).body());
		// The second PUT to the same name replaces the graph and is answered 204, not 201.
		assertEquals(204, alice("PUT", DS + "put.rdf", rdf("two")).statusCode());
		assertEquals(rdf("two"), alice("GET", DS + "put.rdf", null).body());
		// A PUT into a collection that holds no graph yet is answered 409.
		assertEquals(409, alice("PUT", DS + "nocollection/put.rdf", rdf("one")).statusCode());
	}

	@Test
	public void copyAndMovePutAGraphIntoAnotherCollection() throws Exception {
		seed("/from/g.rdf", rdf("g"));
		// Seeding to/other.rdf makes the destination collection exist, so the COPY and MOVE target
		// an existing collection.
		seed("/to/other.rdf", rdf("other"));
		assertEquals(201, alice("COPY", DS + "from/g.rdf", null, "Destination", DS + "to/copy.rdf").statusCode());
		assertEquals(201, alice("MOVE", DS + "from/g.rdf", null, "Destination", DS + "to/moved.rdf").statusCode());
		assertEquals(rdf("g"), alice("GET", DS + "to/copy.rdf", null).body());
		assertEquals(rdf("g"), alice("GET", DS + "to/moved.rdf", null).body());
		// MOVE leaves no graph at the source, while the earlier COPY kept it.
		assertEquals(404, alice("GET", DS + "from/g.rdf", null).statusCode());
	}

	@Test
	public void deleteRemovesAGraphAndACollection() throws Exception {
		seed("/delete.rdf", rdf("delete"));
		assertEquals(204, alice("DELETE", DS + "delete.rdf", null).statusCode());
		assertEquals(404, alice("GET", DS + "delete.rdf", null).statusCode());
		seed("/dropped/g.rdf", rdf("g"));
		// Deleting a collection removes the graphs under it.
		assertEquals(204, alice("DELETE", DS + "dropped", null).statusCode());
		assertEquals(404, alice("GET", DS + "dropped/g.rdf", null).statusCode());
	}

	@Test
	public void aCollectionIsNotReportedCopiedOrMoved() throws Exception {
		seed("/keep/g.rdf", rdf("g"));
		assertEquals(409, alice("COPY", DS + "keep", null, "Destination", DS + "kept").statusCode());
		assertEquals(409, alice("MOVE", DS + "keep", null, "Destination", DS + "kept").statusCode());
		// Both refusals must leave the graph inside the collection in place.
		assertEquals(200, alice("GET", DS + "keep/g.rdf", null).statusCode());
	}

	@Test
	public void aCopyOrMoveTheStoreRefusesGivesAnError() throws Exception {
		seed("/refused.rdf", rdf("refused"));
		// the store makes no graph without a name
		assertEquals(409, alice("COPY", DS + "refused.rdf", null, "Destination", DS).statusCode());
		assertEquals(409, alice("MOVE", DS + "refused.rdf", null, "Destination", DS).statusCode());
		// The refused MOVE must not delete the source graph.
		assertEquals(rdf("refused"), alice("GET", DS + "refused.rdf", null).body());
	}

	@Test
	public void refusesANameHeldByAGraphAndACollection() throws Exception {
		seed("/both", rdf("graph"));
		seed("/both/inner.rdf", rdf("inner"));
		// A name used both by a graph and as a collection prefix is answered 404, while the graphs
		// below it stay reachable.
		assertEquals(404, alice("GET", DS + "both", null).statusCode());
		assertEquals(200, alice("GET", DS + "both/inner.rdf", null).statusCode());
	}

	@Test
	public void aWrongStorePasswordOrAStoppedStoreGivesAnError() throws Exception {
		seed("/stopped.rdf", rdf("stopped"));
		// A second user's request for an existing graph is answered 404, and so is any request
		// while the store is stopped.
		assertEquals(404, sendAs("bob", "bob-secret", "GET", DS + "stopped.rdf", null).statusCode());
		store.stop();
		try {
			assertEquals(404, alice("GET", DS + "stopped.rdf", null).statusCode());
		} finally {
			// The store is restarted in finally so the tests that run afterwards still find it on
			// PORT.
			store = new RdfStore(PORT, "rdfuser", "rdf-secret");
		}
	}
}
