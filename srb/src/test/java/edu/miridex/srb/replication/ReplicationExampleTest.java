/*
 * Runs ReplicationExample end to end with a temporary folder as grid root, and collects its event
 * lines by overriding event().
 */
package edu.miridex.srb.replication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.sdsc.grid.io.srb.SRBAccount;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReplicationExampleTest {

	@Rule
	public TemporaryFolder root = new TemporaryFolder();

	/**
	 * A new example object is made on each call because its latch releases only once. The list is
	 * synchronized because listeners may add to it from other threads.
	 */
	private static List<String> replicate(SRBAccount account) throws Exception {
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		new ReplicationExample() {
			void event(String text) {
				events.add(text);
			}
		}.replicate(account, "/src", "/dst");
		return events;
	}

	@Test(timeout = 60000)
	public void replicatesATreeThenFindsEveryFileReplicated() throws Exception {
		// newFolder("src", "sub") creates root/src/sub; its parent root/src is the tree replicated
		// as /src.
		Path src = root.newFolder("src", "sub").toPath().getParent();
		Files.writeString(src.resolve("a.txt"), "a");
		Files.writeString(src.resolve("sub/b.txt"), "b");
		System.setProperty("srb.root", root.getRoot().getPath());
		System.setProperty("srb.user", "demo");
		System.setProperty("srb.password", "demo");
		SRBAccount account = new SRBAccount("m", 5544, "demo", "demo", "/", "d", "null", "z");

		assertTrue(replicate(account).containsAll(List.of("copied /src/a.txt", "copied /src/sub/b.txt")));
		assertEquals("b", Files.readString(root.getRoot().toPath().resolve("dst/sub/b.txt")));

		// A second run into the same destination should find each file already there and copy
		// nothing, so no line with copying may appear.
		List<String> again = replicate(account);
		assertTrue(again.containsAll(List.of("already replicated /src/a.txt -> /dst/a.txt",
				"already replicated /src/sub/b.txt -> /dst/sub/b.txt")));
		assertFalse(again.toString().contains("copying"));
	}

	@Test(timeout = 60000)
	public void reportsAWalkEndedByAFailedConnection() throws Exception {
		for (int i = 0; i < 12; i++) {
			root.newFolder("src", "d" + i);
		}
		System.setProperty("srb.root", root.getRoot().getPath());
		System.setProperty("srb.user", "demo");
		System.setProperty("srb.password", "demo");
		SRBAccount account = new SRBAccount("m", 5544, "demo", "demo", "/", "d", "null", "z");
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		try {
			// once the walk has begun the grid refuses new logins, and the walk outlives its
			// first connection (30 uses)
			new ReplicationExample() {
				void event(String text) {
					// The first event changes the password that every later login reads, so the
					// next new connection the walk needs fails.
					System.setProperty("srb.password", "changed");
					events.add(text);
				}
			}.replicate(account, "/src", "/dst");
		} finally {
			// Restored in finally, so later tests can still log in even if replicate throws.
			System.setProperty("srb.password", "demo");
		}
		// The listing failure must be reported as fatal with ConnectionException. The 60-second
		// timeout fails the test if no end event ever releases replicate.
		assertTrue(events.toString(), events.toString().contains("(fatal) edu.miridex.srb.connection.ConnectionException"));
	}
}
