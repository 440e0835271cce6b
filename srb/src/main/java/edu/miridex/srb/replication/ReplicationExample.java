/*
 * Runs one replication of a directory tree as a command-line program and turns each event into a
 * line of text. replicate() creates the replication context and registers this object as listener
 * of the context, its queue and its directory-list thread. It then starts the context and blocks
 * on a latch of count one. The first of finished, stopped or aborted releases the latch, so each
 * run needs a new object. Every callback goes through event(), which tests override to collect the
 * lines instead of printing them.
 */
package edu.miridex.srb.replication;

import edu.sdsc.grid.io.srb.SRBAccount;

import java.util.concurrent.CountDownLatch;

/**
 * Replicates the tree at args[0] to args[1] as the account srb.user / srb.password and prints
 * every event the listeners get.
 */
public class ReplicationExample implements DirectoryListListener, ReplicationCopyListener, ReplicationListener {

	private final CountDownLatch done = new CountDownLatch(1);

	public static void main(String[] args) throws Exception {
		// The grid host is localhost, and the user name and password come from system properties.
		SRBAccount account = new SRBAccount("localhost", 5544, System.getProperty("srb.user"),
				System.getProperty("srb.password"), "/", "demo", "null", "demo");
		new ReplicationExample().replicate(account, args[0], args[1]);
	}

	void replicate(SRBAccount account, String baseDir, String destDir) throws Exception {
		ReplicationContext rc = ReplicationContext.createReplicationContext(account, baseDir, destDir);
		rc.addListener(this);
		rc.getReplicationQueue().addCopyListener(this);
		rc.getDirectoryListThread().addDirectoryListListener(this);
		rc.start();
		// Waits with no timeout, so if no end event ever arrives this call never returns.
		done.await();
	}

	void event(String text) {
		System.out.println(text);
	}

	public void foundDirectory(String dir) {
		event("directory " + dir);
	}

	public void foundFile(String file) {
		event("file " + file);
	}

	public void existingReplica(String origFile, String newFile) {
		event("already replicated " + origFile + " -> " + newFile);
	}

	public void directoryListException(String currentDir, boolean isFatal, Exception ex) {
		// A fatal failure adds (fatal) to the line, for example listing failed /src (fatal)
		// followed by the exception's text.
		event("listing failed " + currentDir + (isFatal ? " (fatal) " : " ") + ex);
	}

	public void replicaCopyStart(String sourceFile) {
		event("copying " + sourceFile);
	}

	public void replicaCopyFinish(String sourceFile) {
		event("copied " + sourceFile);
	}

	public void replicaCopyException(String sourceFile, boolean isFatal, Exception ex) {
		event("copy failed " + sourceFile + (isFatal ? " (fatal) " : " ") + ex);
	}

	public void replicationAborted(ReplicationQueue queue, Exception ex) {
		event("aborted");
		// Each end event counts down; any after the first has no further effect on the latch.
		done.countDown();
	}

	public void replicationFinished(ReplicationQueue queue) {
		event("finished");
		done.countDown();
	}

	public void replicationStopped(ReplicationQueue queue) {
		event("stopped");
		done.countDown();
	}
}
