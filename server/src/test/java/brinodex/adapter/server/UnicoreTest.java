/*
 * Sends WebDAV requests under /webdav/unicore1/ to the running server with one user's Basic login,
 * and checks each answer against the files in target/unicore1 on disk. start() first starts the
 * shared server once. It then rebuilds the folder with only docs/readme.txt, which later tests
 * rely on. Tests create their own files, do not remove them, and all share one folder during the
 * class, so each test uses different file names.
 */
package brinodex.adapter.server;

import static brinodex.adapter.server.TestServer.sendAs;
import static org.junit.Assert.*;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.BeforeClass;
import org.junit.Test;

/** The grid storage unicore1 of conf/adapter-config.xml: its stand-in storage is the folder target/unicore1. */
public class UnicoreTest {
	/**
	 * The tests write files here and read back what the server wrote, so this must be the folder
	 * the server uses for unicore1.
	 */
	static final Path ROOT = Paths.get("target/unicore1");
	static final String U = "/webdav/unicore1/";

	@BeforeClass
	public static void start() throws Exception {
		TestServer.start();
		// Emptied before seeding, so files left by an earlier run, such as made or a.txt, cannot
		// change the results.
		TestServer.deleteTree(ROOT);
		Files.createDirectories(ROOT.resolve("docs"));
		Files.writeString(ROOT.resolve("docs/readme.txt"), "grid data");
	}

	/**
	 * path is given without a leading slash, because U already ends in one.
	 */
	static HttpResponse<String> as(String method, String path, String body, String... headers) throws Exception {
		return sendAs("alice", "alice-secret", method, U + path, body, headers);
	}

	@Test
	public void listsAFolder() throws Exception {
		HttpResponse<String> r = as("GET", "docs", null, "Accept", "text/html");
		assertEquals(200, r.statusCode());
		assertTrue(r.body(), r.body().contains("href=\"/webdav/unicore1/docs/readme.txt\""));
	}

	@Test
	public void getsAFile() throws Exception {
		assertEquals("grid data", as("GET", "docs/readme.txt", null).body());
	}

	@Test
	public void putsAFile() throws Exception {
		assertEquals(201, as("PUT", "new.txt", "hello").statusCode());
		assertEquals("hello", Files.readString(ROOT.resolve("new.txt")));
	}

	@Test
	public void makesAFolder() throws Exception {
		assertEquals(201, as("MKCOL", "made", null).statusCode());
		assertTrue(Files.isDirectory(ROOT.resolve("made")));
	}

	/** A name too long for the storage's file system; a folder holding a dangling link, which the storage cannot list. */
	@Test
	public void answersAStorageFailureAsAFailure() throws Exception {
		// A 300-character name is expected to give 409, while the unlistable folder below is
		// expected to give 500, so the two kinds of storage failure get different codes.
		assertEquals(409, as("MKCOL", "x".repeat(300), null).statusCode());
		Files.createDirectories(ROOT.resolve("broken"));
		Files.createSymbolicLink(ROOT.resolve("broken/link"), Paths.get("missing"));
		assertEquals(500, as("PROPFIND", "broken", null, "Depth", "1").statusCode());
	}

	@Test
	public void movesAFileIntoAnotherFolder() throws Exception {
		Files.createDirectories(ROOT.resolve("to"));
		Files.writeString(ROOT.resolve("moving.txt"), "moved");
		// Destination must be an absolute URL under the same prefix; 201 means the file was
		// created at its new place.
		assertEquals(201, as("MOVE", "moving.txt", null, "Destination", TestServer.BASE + U + "to/moving.txt").statusCode());
		assertFalse(Files.exists(ROOT.resolve("moving.txt")));
		assertEquals("moved", Files.readString(ROOT.resolve("to/moving.txt")));
	}

	@Test
	public void deletesAFileAndAFolder() throws Exception {
		Files.createDirectories(ROOT.resolve("old/sub"));
		Files.writeString(ROOT.resolve("old/sub/f.txt"), "x");
		Files.writeString(ROOT.resolve("gone.txt"), "x");
		assertEquals(204, as("DELETE", "gone.txt", null).statusCode());
		// Deleting old must also remove old/sub and f.txt inside it, not only an empty folder.
		assertEquals(204, as("DELETE", "old", null).statusCode());
		assertFalse(Files.exists(ROOT.resolve("gone.txt")) || Files.exists(ROOT.resolve("old")));
	}

	@Test
	public void findsNothingAtAMissingPath() throws Exception {
		assertEquals(404, as("GET", "docs/missing.txt", null).statusCode());
	}

	@Test
	public void refusesAMoveOntoAnExistingFile() throws Exception {
		Files.writeString(ROOT.resolve("a.txt"), "a");
		Files.writeString(ROOT.resolve("b.txt"), "b");
		// 409 and both files unchanged show that the move neither overwrote b.txt nor removed
		// a.txt.
		assertEquals(409, as("MOVE", "a.txt", null, "Destination", TestServer.BASE + U + "b.txt").statusCode());
		assertEquals("a", Files.readString(ROOT.resolve("a.txt")));
		assertEquals("b", Files.readString(ROOT.resolve("b.txt")));
	}
}
