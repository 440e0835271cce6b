/*
 * Runs WebDAV requests against irods1 and checks listing HTML, file bodies, PROPFIND output, copy,
 * move and delete codes, user-defined property writes and path handling. The server is shared and
 * started once, and each test writes under its own names, so no cleanup is needed between tests.
 */
package brinodex.adapter.server;

import static brinodex.adapter.server.TestServer.sendAs;
import static org.junit.Assert.*;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The iRODS data source irods1 (stand-in: files under target/irods, cleared when the server starts; user rods). */
public class IrodsTest {
	private static final String DS = "/webdav/irods1/";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
	}

	/**
	 * Sends as the main test user with the right password and prefixes DS, so callers give paths
	 * relative to the data source; extra headers come as name, value pairs.
	 */
	static HttpResponse<String> as(String method, String path, String body, String... headers) throws Exception {
		return sendAs("alice", "alice-secret", method, DS + path, body, headers);
	}

	static int status(String method, String path, String body, String... headers) throws Exception {
		return as(method, path, body, headers).statusCode();
	}

	@Test
	public void putsListsAndGets() throws Exception {
		assertEquals(201, status("MKCOL", "list", null));
		assertEquals(201, status("PUT", "list/a.txt", "hello"));
		HttpResponse<String> html = as("GET", "list/", null, "Accept", "text/html");
		assertEquals(200, html.statusCode());
		// The row must link the name by its full server path, show 5, the byte size of 'hello',
		// and show the type text/plain.
		assertTrue(html.body(), html.body().contains("<a href=\"/webdav/irods1/list/a.txt\">a.txt</a></td><td>5</td><td>text/plain</td>"));
		assertTrue(html.body(), html.body().contains("<h1>list</h1>"));
		HttpResponse<String> file = as("GET", "list/a.txt", null);
		assertEquals("hello", file.body());
		assertEquals("text/plain", file.headers().firstValue("Content-Type").get());
		HttpResponse<String> dav = as("PROPFIND", "list/", null, "Depth", "1");
		assertEquals(207, dav.statusCode());
		assertTrue(dav.body(), dav.body().contains("<D:href>/webdav/irods1/list/a.txt</D:href>"));
		assertTrue(dav.body(), dav.body().contains("<D:displayname>list</D:displayname>"));
	}

	@Test
	public void logsInWithACredentialStoredEncrypted() throws Exception {
		assertEquals(201, status("PUT", "carol.txt", "for carol"));
		// A second user, whose credential is stored encrypted, sees the file put by the main user,
		// so both logins reach the same directory.
		HttpResponse<String> r = sendAs("carol", "carol-secret", "GET", DS, null);
		assertEquals(200, r.statusCode());
		assertTrue(r.body(), r.body().contains("carol.txt"));
		// the credential keystore is read for each request and closed again
		try (Stream<Path> fds = Files.list(Path.of("/proc/self/fd"))) {
			// Each entry of /proc/self/fd is a link to a file this JVM holds open, and
			// getCanonicalPath follows that link, so the check relies on Linux procfs.
			for (Path f : fds.toList()) assertFalse(f.toFile().getCanonicalPath().endsWith("credentials.jks"));
		}
	}

	@Test
	public void makesCopiesMovesAndDeletes() throws Exception {
		assertEquals(201, status("MKCOL", "d1", null));
		assertEquals(201, status("MKCOL", "d2", null));
		assertEquals(201, status("PUT", "d1/f.txt", "data"));
		assertEquals(201, status("COPY", "d1/f.txt", null, "Destination", DS + "d2/g.txt"));
		assertEquals(201, status("MOVE", "d1/f.txt", null, "Destination", DS + "d2/f.txt"));
		assertEquals(404, status("GET", "d1/f.txt", null));
		assertEquals("data", as("GET", "d2/g.txt", null).body());
		assertEquals(201, status("COPY", "d2", null, "Destination", DS + "d1/d3"));
		assertEquals("data", as("GET", "d1/d3/f.txt", null).body());
		// Overwrite F forbids replacing the existing d2/g.txt, so the MOVE must fail with 412.
		assertEquals(412, status("MOVE", "d2/f.txt", null, "Destination", DS + "d2/g.txt", "Overwrite", "F"));
		assertEquals(204, status("DELETE", "d2/g.txt", null));
		assertEquals(404, status("GET", "d2/g.txt", null));
		// d1 now holds d3 with a copy of f.txt from the recursive COPY of d2, so deleting d1 must
		// remove that nested file too.
		assertEquals(204, status("DELETE", "d1", null));
		assertEquals(404, status("GET", "d1/d3/f.txt", null));
	}

	static String patch(String method, String pairs) {
		return "<D:propertyupdate xmlns:D=\"DAV:\" xmlns:UDM=\"User-Defined-Metadata\"><D:set><D:prop><UDM:colour><request method=\""
				+ method + "\"><metadata name=\"colour\">" + pairs + "</metadata></request></UDM:colour></D:prop></D:set></D:propertyupdate>";
	}

	static String pair(String value, String unit) {
		return "<valueUnit><value>" + value + "</value><unit>" + unit + "</unit></valueUnit>";
	}

	static String colour() throws Exception {
		HttpResponse<String> r = as("PROPFIND", "p.txt", null, "Depth", "0");
		assertEquals(207, r.statusCode());
		// The first alternative keeps only what lies between the first opening UDM:colour tag and
		// the last closing one. If the property is absent, the second alternative matches and its
		// unset group gives an empty string. Whitespace between tags is then dropped.
		return r.body().replaceAll("(?s).*<UDM:colour[^>]*>(.*)</UDM:colour>.*|(?s).*", "$1").replaceAll(">\\s+<", "><");
	}

	@Test
	public void changesUserDefinedProperties() throws Exception {
		assertEquals(201, status("PUT", "p.txt", "x"));
		assertEquals(207, status("PROPPATCH", "p.txt", patch("CREATE", pair("red", "rgb") + pair("blue", "rgb"))));
		assertEquals("<metadata name=\"colour\">" + pair("red", "rgb") + pair("blue", "rgb") + "</metadata>", colour());
		// UPDATE with green must add a pair beside blue, and REMOVE of red must drop only that
		// pair. An empty unit is read back as <unit/>.
		as("PROPPATCH", "p.txt", patch("UPDATE", pair("green", "")));
		as("PROPPATCH", "p.txt", patch("REMOVE", pair("red", "rgb")));
		assertEquals("<metadata name=\"colour\">" + pair("blue", "rgb") + "<valueUnit><value>green</value><unit/></valueUnit></metadata>", colour());
		as("PROPPATCH", "p.txt", patch("REPLACE", pair("black", "")));
		assertTrue(colour().contains("black") && !colour().contains("blue"));
		// REMOVE with no pairs clears the whole property, so colour() finds no element and returns
		// the empty string.
		as("PROPPATCH", "p.txt", patch("REMOVE", ""));
		assertEquals("", colour());
		// A method outside CREATE, UPDATE, REPLACE and REMOVE is answered 500.
		assertEquals(500, status("PROPPATCH", "p.txt", patch("PAINT", pair("red", "rgb"))));
	}

	@Test
	public void refusesAWrongPasswordAndPathsAboveTheHome() throws Exception {
		assertEquals(401, sendAs("bob", "bob-secret", "GET", DS, null).statusCode());
		assertEquals(201, status("PUT", "n.txt", "n"));
		// Dot segments are resolved inside the data source, so x/./../n.txt reaches n.txt although
		// x was never made. A path that climbs above the root must be answered 404.
		assertEquals("n", as("GET", "x/./../n.txt", null).body());
		assertEquals(404, status("GET", "x/../../rods/n.txt", null));
	}
}
