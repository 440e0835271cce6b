/*
 * Tests the MDS connector at mds1/mdsresource: entries are written by PROPPATCH and read back by
 * PROPFIND. Before any test runs, rows whose resource_uri lies under the example host are deleted,
 * so a CREATE never meets a row left by an earlier run.
 */
package brinodex.adapter.server;

import static brinodex.adapter.server.TestServer.sendAs;
import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;

public class MdsTest {
	static final String PATH = "/webdav/mds1/mdsresource", RES = "http://example.org/data/r1";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		try (Connection c = TestServer.database()) {
			c.createStatement().executeUpdate("DELETE FROM resource WHERE resource_uri LIKE 'http://example.org/%'");
		}
	}

	/**
	 * idUriType is read three at a time as id, uri and datatype, so its length must be a multiple
	 * of three. entry(R, "a", "b", "c") yields one inner element, and a null resource leaves out
	 * the resource attribute.
	 */
	static String entry(String resource, String... idUriType) {
		String s = "<e:entry xmlns:e=\"http://brinodex/webdav/xmlbeans/mds/entry\"" + (resource == null ? "" : " resource=\"" + resource + "\"") + ">";
		for (int i = 0; i < idUriType.length; i += 3)
			s += "<e:entry id=\"" + idUriType[i] + "\" uri=\"" + idUriType[i + 1] + "\" datatype=\"" + idUriType[i + 2] + "\"/>";
		return s + "</e:entry>";
	}

	/** PROPPATCH over a plain socket, since the error reason comes only in the status line. */
	static String patch(String user, String pw, String method, String entry) throws Exception {
		String body = "<D:propertyupdate xmlns:D=\"DAV:\"><D:set><D:prop><UDM:mdsprop xmlns:UDM=\"User-Defined-Metadata\">"
				+ "<UDM:value method=\"" + method + "\">" + entry + "</UDM:value></UDM:mdsprop></D:prop></D:set></D:propertyupdate>";
		try (Socket s = new Socket("127.0.0.1", 8080)) {
			// Content-Length is the char count, which equals the byte count only because the body
			// is ASCII. Connection: close lets the server end the stream, and only the first line,
			// the status line, is returned.
			s.getOutputStream().write(("PROPPATCH " + PATH + " HTTP/1.1\r\nHost: 127.0.0.1:8080\r\nConnection: close\r\nAuthorization: Basic "
					+ Base64.getEncoder().encodeToString((user + ":" + pw).getBytes()) + "\r\nContent-Length: " + body.length() + "\r\n\r\n" + body).getBytes());
			return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
		}
	}

	/**
	 * The resource URI is given as the namespace of the requested mdsprop element; that namespace
	 * names the entry to read.
	 */
	static HttpResponse<String> find(String resource) throws Exception {
		return sendAs("alice", "alice-secret", "PROPFIND", PATH,
				"<D:propfind xmlns:D=\"DAV:\"><D:prop><UDM:mdsprop xmlns:UDM=\"" + resource + "\"/></D:prop></D:propfind>", "Depth", "0");
	}

	@Test
	public void createsReadsUpdatesReplacesAndRemovesEntries() throws Exception {
		assertTrue(patch("alice", "alice-secret", "CREATE",
				entry(RES, "mds.wng.metadata", "http://example.org/m1", "rdf", "mds.wng.schema", "http://example.org/s1", "xsd")).contains(" 207 "));
		HttpResponse<String> r = find(RES);
		assertEquals(207, r.statusCode());
		assertTrue(r.body(), r.body().contains("resource=\"" + RES + "\"") && r.body().contains("uri=\"http://example.org/m1\"")
				&& r.body().contains("uri=\"http://example.org/s1\"") && r.body().contains("datatype=\"xsd\""));

		assertTrue(patch("alice", "alice-secret", "UPDATE", entry(RES, "mds.wng.metadata", "http://example.org/m2", "rdf")).contains(" 207 "));
		r = find(RES);
		// The UPDATE names only the metadata id, and the read-back must lack the schema URI, so
		// the new entry set replaces the whole old one.
		assertTrue(r.body(), r.body().contains("http://example.org/m2") && !r.body().contains("http://example.org/s1"));
		assertTrue(patch("alice", "alice-secret", "REPLACE", entry(RES, "mds.wng.metadata", "http://example.org/m3", "owl")).contains(" 207 "));
		assertTrue(find(RES).body().contains("datatype=\"owl\""));

		assertTrue(patch("alice", "alice-secret", "REMOVE", entry(RES)).contains(" 207 "));
		// After a REMOVE with an empty entry list, reading the resource is answered 500.
		assertEquals(500, find(RES).statusCode());
	}

	@Test
	public void refusesIncompleteEntriesAndAWrongDatabasePassword() throws Exception {
		// Exact status lines are checked. The first entry has no resource attribute, the second
		// lacks an mds.wng.metadata id, and the third is sent by a user whose database login
		// fails.
		assertEquals("HTTP/1.1 500 Null value for <Resource uri>", patch("alice", "alice-secret", "CREATE", entry(null, "mds.wng.metadata", "http://example.org/m1", "rdf")));
		assertEquals("HTTP/1.1 500 No metadata entry found.", patch("alice", "alice-secret", "CREATE", entry("http://example.org/data/r2", "mds.wng.schema", "http://example.org/s1", "xsd")));
		assertEquals("HTTP/1.1 500 Connection to source failed", patch("bob", "bob-secret", "CREATE", entry("http://example.org/data/r3", "mds.wng.metadata", "http://example.org/m1", "rdf")));
	}
}
