/*
 * Starts an embedded Jetty server on a free port with the login servlet, two Browse servlets and
 * the thread-local session filter, over a temporary folder holding docs/a.txt, and checks their
 * answers over HTTP. /browse shows folder listings and /files has them off. Both use Factory,
 * which records the last file system it opened, so a test can see whether that connection was
 * closed. Redirects are not followed, so login results are read from the Location header. The last
 * test calls the filter directly with proxy objects instead of going through the server.
 */
package edu.miridex.srb.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import edu.miridex.srb.connection.SimpleConnectionFactory;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mortbay.jetty.Handler;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;

public class WebAppTest {

    @ClassRule
    public static TemporaryFolder root = new TemporaryFolder();
    private static Server server;

    @BeforeClass
    public static void start() throws Exception {
        Files.writeString(root.newFolder("docs").toPath().resolve("a.txt"), "hello");
        System.setProperty("srb.root", root.getRoot().getPath());
        System.setProperty("srb.user", "demo");
        System.setProperty("srb.password", "demo");
        // Port 0 lets the system choose a free port, and get() reads back the port actually bound.
        server = new Server(0);
        Context ctx = new Context(server, "/", Context.SESSIONS);
        // The filter covers every path, so each servlet runs with the current request's session
        // available from ThreadLocalSessionFilter.
        ctx.addFilter(ThreadLocalSessionFilter.class, "/*", Handler.DEFAULT);
        ServletHolder login = ctx.addServlet(SrbLoginServlet.class, "/login");
        login.setInitParameter(SrbLoginServlet.PARAM_LOGIN_SUCCESS_PAGE, "/ok");
        login.setInitParameter(SrbLoginServlet.PARAM_LOGIN_FAIL_PAGE, "/fail");
        browse(ctx, "/browse/*", "true");
        browse(ctx, "/files/*", "false");
        server.start();
    }

    private static void browse(Context ctx, String path, String showDirectories) {
        ServletHolder browse = ctx.addServlet(Browse.class, path);
        browse.setInitParameter(Browse.PARAM_CONNECTION_FACTORY, Factory.class.getName());
        browse.setInitParameter(Browse.PARAM_SHOW_DIRECTORIES, showDirectories);
        // Named like the properties SimpleConnectionFactory reads, with the same user and password
        // as the srb.* system properties.
        browse.setInitParameter("srb_user", "demo");
        browse.setInitParameter("srb_pass", "demo");
    }

    /** Keeps the last file system it handed out. */
    public static class Factory extends SimpleConnectionFactory {
        /**
         * volatile because a server thread writes it while the test thread polls it.
         */
        static volatile SRBFileSystem last;

        public SRBFileSystem getCurrentFileSystem(String path) throws IOException {
            return last = super.getCurrentFileSystem(path);
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    private static HttpURLConnection get(String path) throws IOException {
        int port = server.getConnectors()[0].getLocalPort();
        HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:" + port + path).openConnection();
        // Keeps redirects as they are, so the test sees the 3xx answer and its Location header.
        c.setInstanceFollowRedirects(false);
        return c;
    }

    private static String body(HttpURLConnection c) throws IOException {
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    @Test
    public void loginRedirectsToSuccessOrFailurePage() throws Exception {
        String login = "/login?srb_mcat=m&srb_domain=d&srb_user=demo&srb_pass=demo";
        // With srb_zone the login redirects to /ok; without it the same login redirects to /fail.
        assertTrue(get(login + "&srb_zone=z").getHeaderField("Location").endsWith("/ok"));
        assertTrue(get(login).getHeaderField("Location").endsWith("/fail"));
    }

    @Test
    public void listsFolderWithLinks() throws Exception {
        HttpURLConnection c = get("/browse/docs/");
        assertEquals("text/html; charset=utf-8", c.getContentType());
        // Each entry is linked by its bare name, relative to /browse/docs/.
        assertTrue(body(c).contains("<A HREF=\"a.txt\">a.txt</A>"));
    }

    @Test
    public void returnsFileWithContentType() throws Exception {
        HttpURLConnection c = get("/browse/docs/a.txt");
        assertEquals("text/plain", c.getContentType());
        assertEquals("hello", body(c));
    }

    @Test
    public void fileOver2GBHasItsLengthAndItsConnectionClosesWhenTheClientLeaves() throws Exception {
        try (RandomAccessFile big = new RandomAccessFile(root.getRoot().toPath().resolve("docs/big.bin").toFile(), "rw")) {
            // 3L << 30 is 3 GiB, 3221225472 bytes, which is more than an int can hold, so the
            // header shows whether the length is carried as a long. setLength gives the file that
            // size without the test writing the data.
            big.setLength(3L << 30);
        }
        HttpURLConnection c = get("/browse/docs/big.bin");
        assertEquals("3221225472", c.getHeaderField("Content-Length"));
        // The client leaves early. The loop then polls up to 100 times, 100 ms apart, about 10
        // seconds in all, for the servlet to close the file system it opened.
        c.disconnect();
        for (int i = 0; i < 100 && Factory.last.isConnected(); i++) {
            Thread.sleep(100);
        }
        assertFalse(Factory.last.isConnected());
    }

    @Test
    public void missingPathIsNotFound() throws Exception {
        assertEquals(404, get("/browse/docs/missing.txt").getResponseCode());
    }

    @Test
    public void folderIsForbiddenWhenListingsAreOff() throws Exception {
        // A folder path under /files, where listings are off, must answer 403 instead of a
        // listing.
        assertEquals(403, get("/files/docs").getResponseCode());
    }

    @Test
    public void sessionIsForgottenAfterTheRequest() throws Exception {
        HttpSession session = proxy(HttpSession.class, "session");
        // Every method of the request proxy returns the session, so getSession yields it. The
        // chain checks that the filter exposes that session while the request runs.
        new ThreadLocalSessionFilter().doFilter(proxy(HttpServletRequest.class, session), null,
                (req, res) -> assertSame(session, ThreadLocalSessionFilter.getSession()));
        // Once doFilter returns, the thread's session must be cleared, so a reused thread does not
        // carry it into the next request.
        assertNull(ThreadLocalSessionFilter.getSession());
    }

    private static <T> T proxy(Class<T> type, Object result) {
        // Each method of the proxy returns result, whatever the method's name or arguments.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> result));
    }
}
