/*
 * Wires a connection pool, a replication queue and a directory list walker together, and starts
 * and stops them as one unit.
 */
package edu.miridex.srb.replication;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.miridex.srb.connection.ConnectionException;
import edu.miridex.srb.connection.ConnectionPool;

import org.apache.log4j.Logger;

public class ReplicationContext {

	private static final Logger LOG = Logger.getLogger(ReplicationContext.class);
	
	private DirectoryListThread dlt;

	private ReplicationQueue queue;
	
	private static final int DEFAULT_QUEUE_SIZE = 10000;
	
	private static final int DEFAULT_QUEUE_THREADS = 5;
	
	private ReplicationContext(DirectoryListThread dlt, ReplicationQueue queue) {
		this.queue = queue;
		this.dlt= dlt;		
	}
	
	public static ReplicationContext createReplicationContext(SRBAccount account, String baseDir, 
			String destDir) throws ConnectionException {
		// The pool opens a connection at once, so an account that cannot connect makes creation
		// fail with ConnectionException.
		ConnectionPool cp = new ConnectionPool(account);
		// With a threshold of 5, more than five failures without a successful return abort the
		// pool.
		cp.setBrokenThreshold(5);
		ReplicationQueue queue = new ReplicationQueue(DEFAULT_QUEUE_SIZE, DEFAULT_QUEUE_THREADS, cp);
		DirectoryListThread dlt = new DirectoryListThread(queue,baseDir,destDir);
		return new ReplicationContext(dlt,queue);
	}
	
	public void start() {
		// Does nothing unless the queue reports shutdown. The queue is started first, as the
		// list thread stops at once while the queue reports shutdown.
		if (queue.isShutdown()) {
			queue.startup();
			// A later start after shutdown starts another thread, but the walker's Runnable
			// returns at once after its first run.
			new Thread(dlt.getRunnable()).start();
		}
	}
	
	public void blockingShutdown() throws InterruptedException {
		// Runs the queue's shutdown on the caller's thread; the list walk notices the shutdown
		// between directories.
		queue.shutdown();
	}
	
	public void nonBlockingShutdown() {
		new Thread(new Runnable() {
			public void run() {
				try {
					queue.shutdown();
				} catch (InterruptedException ex) {
					// An interrupt becomes an unchecked exception on the helper thread, not in the
					// caller.
					throw new RuntimeException("Interrupted shutdown", ex);
				}
			}
		}).start();
	}
	
	public void addListener(ReplicationListener fl) {
		queue.addListener(fl);
	}
	
	public void removeListener(ReplicationListener fl) {
		queue.removeListener(fl);
	}

	public DirectoryListThread getDirectoryListThread() {
		return dlt;
	}
	
	public ReplicationQueue getReplicationQueue() {
		return queue;
	}

	public int getUsedPoolConnections() {
		return queue.getConnectionPool().getUsedConnections();
	}

	public int getFreePoolConnections() {
		return queue.getConnectionPool().getFreeConnections();
	}

}
