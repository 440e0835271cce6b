/*
 * Tests the SRB connection pool with srb.root set to a temporary folder. It covers reuse of one
 * connection, aborting after repeated broken connections, the used-connection count under
 * concurrent use, and checking the login.
 */
package edu.miridex.srb.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ConnectionPoolTest {

	@ClassRule
	public static TemporaryFolder root = new TemporaryFolder();

	@BeforeClass
	public static void settings() {
		// Set before any pool is made, because the accounts below must match srb.user and
		// srb.password to log in.
		System.setProperty("srb.root", root.getRoot().getPath());
		System.setProperty("srb.user", "demo");
		System.setProperty("srb.password", "demo");
	}

	private static SRBAccount account(String password) {
		return new SRBAccount("m", 5544, "demo", password, "/", "d", "null", "z");
	}

	@Test
	public void reusesAConnectionUntilItsUsesPassMaxUses() {
		ConnectionPool pool = new ConnectionPool(account("demo"));
		SRBFileSystem first = pool.getConnection();
		// The first get and the 29 that follow return the same connection, 30 uses in all. The
		// 30th free closes it, and the next get opens a new one.
		for (int i = 0; i < 29; i++) {
			pool.freeConnection(first);
			assertSame(first, pool.getConnection());
		}
		pool.freeConnection(first);
		assertFalse(first.isConnected());
		assertNotSame(first, pool.getConnection());
	}

	@Test
	public void abortsAfterMoreConsecutiveBrokenConnectionsThanTheThreshold() {
		ConnectionPool pool = new ConnectionPool(account("demo"));
		// With threshold 1, the first broken connection counts 1 and a good free resets the count.
		// The next broken one counts 1 again, which does not shut the pool. The second in a row
		// goes over 1 and aborts the pool.
		pool.setBrokenThreshold(1);
		final boolean[] aborted = {false};
		pool.addConnectionPoolListener(new DefaultConnectionPoolListener() {
			public void poolAborted() {
				aborted[0] = true;
			}
		});
		pool.brokenConnection(pool.getConnection());
		pool.freeConnection(pool.getConnection());
		pool.brokenConnection(pool.getConnection());
		assertFalse(pool.isShutdown());
		pool.brokenConnection(pool.getConnection());
		assertTrue(aborted[0] && pool.isShutdown());
		try {
			// An aborted pool must refuse any further get with ConnectionException.
			pool.getConnection();
			fail();
		} catch (ConnectionException expected) {
		}
	}

	@Test
	public void keepsCountWhenThreadsGetAndFreeAtOnce() throws Exception {
		ConnectionPool pool = new ConnectionPool(account("demo"));
		Thread[] threads = new Thread[8];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				// 8 threads each run 20000 get-and-free pairs, 160000 in all, racing on the pool's
				// count of used connections, which must end at 0.
				for (int j = 0; j < 20000; j++) {
					pool.freeConnection(pool.getConnection());
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(0, pool.getUsedConnections());
	}

	@Test(expected = ConnectionException.class)
	public void refusesAWrongPassword() {
		// The constructor logs in at once, so a password that differs from srb.password fails
		// right here.
		new ConnectionPool(account("wrong"));
	}
}
