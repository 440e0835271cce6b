// Stand-in for the RDF store server that the Stellaris connector (stellaris) talks HTTP to (no such server is had here):
// graphs kept in memory under their paths, a collection being a path that leads to graphs; Basic login with one user.
package brinodex.stubs.rdfstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class RdfStore {
	private static final String LIST = "/system/collections";
	private final Map<String, byte[]> graphs = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final String auth;

	/** Serves on 127.0.0.1:port; requests must log in as user with password. */
	public RdfStore(int port, String user, String password) throws IOException {
		auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() { server.stop(0); }

	/** Usage: RdfStore PORT USER PASSWORD */
	public static void main(String[] args) throws IOException {
		new RdfStore(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("RDF store on http://127.0.0.1:" + args[0] + "/");
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			if (!auth.equals(x.getRequestHeaders().getFirst("Authorization"))) {
				x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"rdfstore\"");
				answer(x, 401, null);
				return;
			}
			String path = x.getRequestURI().getPath(), method = x.getRequestMethod();
			byte[] body = x.getRequestBody().readAllBytes();
			if (method.equals("GET") && (path + "/").startsWith(LIST + "/")) {
				list(x, (path.substring(LIST.length()) + "/").replaceAll("/+", "/"));
			} else if (method.equals("GET")) {
				byte[] g = graphs.get(path);
				if (g != null) x.getResponseHeaders().set("Content-Type", "application/rdf+xml");
				answer(x, g == null ? 404 : 200, g);
			} else if (method.equals("PUT")) {
				answer(x, graphs.replace(path, body) == null ? 404 : 204, null);
			} else if (method.equals("POST") && path.equals("/")) {
				String slug = x.getRequestHeaders().getFirst("Slug");
				if (slug == null || slug.endsWith("/")) answer(x, 400, null);
				else answer(x, graphs.putIfAbsent(("/" + slug).replaceAll("/+", "/"), body) == null ? 201 : 409, null);
			} else if (method.equals("DELETE")) {
				// a graph, or else a collection with all the graphs under it
				String col = (path + "/").replaceAll("/+", "/");
				answer(x, graphs.remove(path) != null || graphs.keySet().removeIf(k -> k.startsWith(col)) ? 204 : 404, null);
			} else {
				answer(x, 405, null);
			}
		} finally {
			x.close();
		}
	}

	/** Answers the graphs and collections right under the collection col ("/" or "/a/b/") as JSON. */
	private void list(HttpExchange x, String col) throws IOException {
		TreeSet<String> gs = new TreeSet<>(), cs = new TreeSet<>();
		for (String k : graphs.keySet()) {
			if (!k.startsWith(col)) continue;
			int i = k.indexOf('/', col.length());
			if (i < 0) gs.add(k);
			else cs.add(k.substring(0, i));
		}
		if (!col.equals("/") && gs.isEmpty() && cs.isEmpty()) {
			answer(x, 404, null);
			return;
		}
		x.getResponseHeaders().set("Content-Type", "application/json");
		answer(x, 200, ("{\"graphs\":" + json(gs) + ",\"collections\":" + json(cs) + "}").getBytes(StandardCharsets.UTF_8));
	}

	private static String json(TreeSet<String> names) {
		StringBuilder sb = new StringBuilder("[");
		for (String n : names) sb.append(sb.length() > 1 ? "," : "").append('"').append(n.replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
		return sb.append(']').toString();
	}

	private static void answer(HttpExchange x, int status, byte[] body) throws IOException {
		x.sendResponseHeaders(status, body == null || body.length == 0 ? -1 : body.length);
		if (body != null) x.getResponseBody().write(body);
	}
}
