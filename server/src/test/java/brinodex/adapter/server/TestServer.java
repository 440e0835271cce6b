package brinodex.adapter.server;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Stream;

import brinodex.adapter.core.Config;

/**
 * Starts the server once from conf/ (tests run in the project root) for all test classes, with
 * an empty iRODS stand-in folder, and sends requests to it.
 */
public class TestServer {
	public static final String BASE = "http://127.0.0.1:8080";
	private static final HttpClient client = HttpClient.newHttpClient();
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (!started) {
			deleteTree(Path.of(System.getProperty("irods.root", "target/irods")));
			Config.getCamelContext();
			new JettyServer().start();
			started = true;
		}
	}

	public static HttpResponse<String> send(String method, String path, String body, String... headers) throws Exception {
		return sendTo(BASE + path, method, body, headers);
	}

	/** A request to any URL, e.g. the SSO login page. */
	public static HttpResponse<String> sendTo(String url, String method, String body, String... headers) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(url)).method(method,
				body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		for (int i = 0; i < headers.length; i += 2) {
			b.header(headers[i], headers[i + 1]);
		}
		return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}

	/** A request with the Basic login of a user of stubs/sso-users.conf. */
	public static HttpResponse<String> sendAs(String user, String password, String method, String path, String body, String... headers) throws Exception {
		String[] all = new String[headers.length + 2];
		all[0] = "Authorization";
		all[1] = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
		System.arraycopy(headers, 0, all, 2, headers.length);
		return send(method, path, body, all);
	}

	/** Deletes a folder with all it holds, if it exists. */
	public static void deleteTree(Path root) throws Exception {
		if (Files.exists(root)) try (Stream<Path> s = Files.walk(root)) {
			for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
		}
	}

	/** The MariaDB database of the accounting records. */
	public static Connection database() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/brinodex?useSSL=false", "brinodex", "brinodex");
	}
}
