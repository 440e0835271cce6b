/*
 * Tests the server as a whole: the root listing in HTML, JSON and PROPFIND form, the accounting
 * rows written for each request, login failures, an unknown data source, the SSO login flow and an
 * HTTPS connector. Setup registers an extra data source at run time through the locator Camel
 * endpoint, so the listings can be checked for it.
 */
package brinodex.adapter.server;

import static brinodex.adapter.server.TestServer.send;
import static brinodex.adapter.server.TestServer.sendAs;
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.camel.Exchange;
import org.apache.camel.impl.DefaultExchange;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import brinodex.adapter.accounting.AccountingDatabase;
import brinodex.adapter.core.Config;
import brinodex.adapter.frontend.WNGAdapter;
import brinodex.adapter.locator.Location;

public class ServerTest {

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// add a data source through the locator endpoint
		Exchange ex = new DefaultExchange(Config.getCamelContext());
		// The POST method, the name and the Location travel as headers of one exchange sent to the
		// locator endpoint. The anonymous Location has no adapter and reports type TEST, which the
		// JSON listing is checked for.
		ex.getIn().setHeader("locator.method", "POST");
		ex.getIn().setHeader("locator.datasource.name", "added");
		ex.getIn().setHeader("location", new Location("added") {
			public String getEndpointType() { return "TEST"; }
			public WNGAdapter getAdapter() { return null; }
		});
		Config.getProducerTemplate().send("locator://brinodex", ex);
	}

	static ResultSet lastRecord(Connection c) throws Exception {
		// Takes the newest row by id; the assertion fails the test when the table is empty.
		ResultSet rs = c.createStatement().executeQuery("SELECT success, error FROM records ORDER BY id DESC LIMIT 1");
		assertTrue(rs.next());
		return rs;
	}

	@Test
	public void listsDataSourcesAndRecordsTheRequest() throws Exception {
		HttpResponse<String> html = sendAs("alice", "alice-secret", "GET", "/webdav/", null, "Accept", "text/html");
		assertEquals(200, html.statusCode());
		assertTrue(html.body(), html.body().contains("href=\"/webdav/added\""));
		try (Connection c = TestServer.database()) {
			// The HTML request just made must be the newest record, and it must be marked
			// successful.
			assertTrue(lastRecord(c).getBoolean("success"));
		}
		HttpResponse<String> json = sendAs("alice", "alice-secret", "GET", "/webdav/", null, "Accept", "application/json");
		assertEquals("TEST", new JSONObject(json.body()).getJSONObject("added").getString("type"));
		// A second user's Depth 1 PROPFIND must report the added source as a collection.
		HttpResponse<String> dav = sendAs("bob", "bob-secret", "PROPFIND", "/webdav/", null, "Depth", "1");
		assertEquals(207, dav.statusCode());
		assertTrue(dav.body(), dav.body().contains("/webdav/added") && dav.body().contains("collection"));
	}

	@Test
	public void recordsEachOfRequestsSentAtOnce() throws Exception {
		try (Connection c = TestServer.database()) {
			// MAX(id) of an empty table is NULL, which getLong reads as 0, so every new row then
			// counts.
			ResultSet rs = c.createStatement().executeQuery("SELECT MAX(id) FROM records");
			rs.next();
			long before = rs.getLong(1);
			List<CompletableFuture<HttpResponse<String>>> all = new ArrayList<>();
			for (int i = 0; i < 20; i++) {
				all.add(CompletableFuture.supplyAsync(() -> {
					try {
						return sendAs("alice", "alice-secret", "GET", "/webdav/", null);
					} catch (Exception e) {
						// supplyAsync takes a Supplier, which cannot throw checked exceptions; the
						// wrapped failure comes back from get as an ExecutionException.
						throw new IllegalStateException(e);
					}
				}));
			}
			for (CompletableFuture<HttpResponse<String>> f : all) assertEquals(200, f.get().statusCode());
			PreparedStatement count = c.prepareStatement("SELECT COUNT(*) FROM records WHERE id > ? AND success");
			count.setLong(1, before);
			rs = count.executeQuery();
			rs.next();
			// Exactly 20 successful rows above the starting id are expected, one per request, so
			// no request sent at the same time may lose its record or share one.
			assertEquals(20, rs.getInt(1));
		}
	}

	@Test
	public void refusesAWrongPassword() throws Exception {
		assertEquals(401, sendAs("alice", "wrong", "GET", "/webdav/", null).statusCode());
	}

	@Test
	public void servesRequestsWhileTheAccountingDatabaseIsDown() throws Exception {
		// dbUrl is private, so reflection points the accounting database at port 1 on localhost.
		// The finally block restores it so later tests record again.
		Field url = AccountingDatabase.class.getDeclaredField("dbUrl");
		url.setAccessible(true);
		Object before = url.get(Config.getAccountingDatabase());
		url.set(Config.getAccountingDatabase(), "jdbc:mysql://localhost:1/brinodex");
		try {
			HttpResponse<String> r = sendAs("alice", "alice-secret", "GET", "/webdav/", null, "Accept", "text/html");
			assertEquals(200, r.statusCode());
			// The listing must still come back complete although no record can be written.
			assertTrue(r.body(), r.body().contains("href=\"/webdav/irods1\""));
		} finally {
			url.set(Config.getAccountingDatabase(), before);
		}
	}

	@Test
	public void answersAnUnknownDataSourceWithAnError() throws Exception {
		HttpResponse<String> r = sendAs("alice", "alice-secret", "GET", "/webdav/nowhere/x", null);
		assertEquals(500, r.statusCode());
		assertTrue(r.body(), r.body().contains("No location found."));
		try (Connection c = TestServer.database()) {
			ResultSet rs = lastRecord(c);
			assertFalse(rs.getBoolean("success"));
			// The record stores the failure as the status code, then ' : ', then the reason.
			assertTrue(rs.getString("error").startsWith("500 : ") && rs.getString("error").contains("No location found."));
		}
	}

	static HttpResponse<String> login(String user, String password, String service) throws Exception {
		// Only service is URL-encoded, so user and password must be values that need no encoding.
		return TestServer.sendTo(Config.getSSOLoginURL(), "POST", "user=" + user + "&password=" + password + "&service="
				+ URLEncoder.encode(service, StandardCharsets.UTF_8), "Content-Type", "application/x-www-form-urlencoded");
	}

	@Test
	public void signsInAtTheLoginPageForTheSSOTree() throws Exception {
		assertEquals(201, sendAs("alice", "alice-secret", "PUT", "/webdav/irods1/sso.txt", "signed in").statusCode());
		String service = TestServer.BASE + "/webdav-sso/irods1/";
		// No credentials are sent, so the SSO tree redirects to the login page with the full
		// request URL as the encoded service parameter.
		HttpResponse<String> r = send("GET", "/webdav-sso/irods1/", null);
		assertEquals(302, r.statusCode());
		String page = r.headers().firstValue("Location").get();
		assertEquals(Config.getSSOLoginURL() + "?service=" + URLEncoder.encode(service, StandardCharsets.UTF_8), page);
		String form = TestServer.sendTo(page, "GET", null).body();
		assertTrue(form, form.contains("name=\"password\"") && form.contains("name=\"service\" value=\"" + service + "\""));
		assertEquals(401, login("alice", "wrong", service).statusCode());
		r = login("alice", "alice-secret", service);
		assertEquals(302, r.statusCode());
		String back = r.headers().firstValue("Location").get();
		// A correct login redirects back to the service with the session id as a query parameter.
		assertTrue(back, back.startsWith(service + "?SSO_SESSION_ID="));
		// send takes a server path, so BASE is cut off the absolute URL.
		HttpResponse<String> list = send("GET", back.substring(TestServer.BASE.length()), null);
		assertEquals(200, list.statusCode());
		assertTrue(list.body(), list.body().contains("sso.txt"));
		// Only the name=value part before the first ';' of Set-Cookie is sent back, and it alone
		// must let the request in without the query parameter.
		String cookie = r.headers().firstValue("Set-Cookie").get().split(";")[0];
		assertEquals("signed in", send("GET", "/webdav-sso/irods1/sso.txt", null, "Cookie", cookie).body());
	}

	@Test
	public void servesTheListingOverHttps() throws Exception {
		File ks = new File("server/target/test-keystore.jks");
		// The file is deleted first because keytool refuses to add the alias server to a keystore
		// that already has it.
		ks.delete();
		// The IP SAN lets the client's hostname check pass for the loopback address with this
		// self-signed certificate.
		assertEquals(0, new ProcessBuilder("keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "server", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=IP:127.0.0.1", "-storetype", "JKS", "-keystore", ks.getPath(), "-storepass", "secret1", "-keypass", "secret1")
				.start().waitFor());
		// The SSL properties are set first. Then a second JettyServer is created and started on
		// port 18443, beside the shared test server.
		Config.setProperty(JettyServer.SSL_ENABLED, "true");
		Config.setProperty(JettyServer.SSL_PORT, "18443");
		Config.setProperty(JettyServer.SSL_KEYSTORE, ks.getPath());
		Config.setProperty(JettyServer.SSL_KEYSTORE_PASSWORD, "secret1");
		JettyServer server = new JettyServer();
		server.start();
		try {
			KeyStore trust = KeyStore.getInstance("JKS");
			// The trust store is the same keystore, so the client trusts exactly the server's own
			// certificate.
			trust.load(new FileInputStream(ks), "secret1".toCharArray());
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(trust);
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(null, tmf.getTrustManagers(), null);
			HttpResponse<String> r = HttpClient.newBuilder().sslContext(ssl).build().send(HttpRequest.newBuilder(URI.create("https://127.0.0.1:18443/webdav/"))
					.header("Authorization", "Basic " + Base64.getEncoder().encodeToString("alice:alice-secret".getBytes())).build(),
					HttpResponse.BodyHandlers.ofString());
			assertEquals(200, r.statusCode());
			assertTrue(r.body().contains("added"));
		} finally {
			server.stop();
			// Only SSL_ENABLED is reset; the port and keystore properties stay set for any later
			// JettyServer.
			Config.setProperty(JettyServer.SSL_ENABLED, "false");
		}
	}
}
