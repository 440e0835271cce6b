/*
 * Walks an SRB directory tree depth first from a base directory and queues a replication task for
 * each file whose copy under the destination tree is missing or has a different checksum. The walk
 * runs once, on whatever thread executes the Runnable from getRunnable, and takes a pool
 * connection for each listing. For each popped directory it pushes the subdirectories, then lists
 * source and destination files with checksums, retrying each step, and listeners hear about
 * directories, files, existing replicas and errors. When the walk ends it marks the queue finished
 * unless the queue was shut down.
 */
package edu.miridex.srb.replication;

import edu.sdsc.grid.io.srb.SRBFile;
import edu.sdsc.grid.io.srb.SRBFileSystem;
import edu.miridex.srb.connection.ConnectionPool;
import edu.miridex.srb.util.SrbUtil;
import edu.miridex.srb.util.Stats;
import edu.miridex.srb.util.Timer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Thread to list SRB directories, look for already replicated
 * data, and add work items to the replication queue. 
 */
public class DirectoryListThread {

	private static final Logger LOG = Logger.getLogger(DirectoryListThread.class);
	
	public static final String COUNTER_TOTALFILES = "TotalFiles";
	
	public static final String COUNTER_TOTALDUPLICATEFILES = "TotalDuplicateFiles";
	
	public static final String COUNTER_TOTALDIRECTORIES = "TotalDirectories";
	
	private ReplicationQueue workQueue;

	private ConnectionPool connectionPool;

	private String originalBase;

	private String originalDestination;
	
	private String workingDirectory;

	/**
	 * Seeded with the base directory; popping from a stack makes the walk depth first.
	 */
	private Stack<String> directoriesToProcess = new Stack<String>();

	/**
	 * Read by other threads through getStatus; BLOCKED while a task is being added to the queue.
	 */
	private Status status = Status.STOPPED;
	
	private MyRunnable runnable = new MyRunnable();
	
	private List<DirectoryListListener> listeners = new ArrayList<DirectoryListListener>();
	
	private long totalFilesSeen = 0;
	
	/**
	 * Attempts per listing step; each step stops after its first success.
	 */
	private int retry = 5;

	DirectoryListThread(ReplicationQueue workQueue, String originalBase, String originalDestination) {
		this.workQueue = workQueue;
		this.originalBase = originalBase;
		this.originalDestination = originalDestination;
		connectionPool = workQueue.getConnectionPool();
		// The base directory is counted here, and each subdirectory when it is pushed.
		directoriesToProcess.push(originalBase);
		Stats.getStats().incrementCounter(COUNTER_TOTALDIRECTORIES);
	}

	public String getWorkingDirectory() {
		return workingDirectory;
	}

	public Status getStatus() {
		return status;
	}
	
	public void addDirectoryListListener(DirectoryListListener dll) {
		listeners.add(dll);
	}
	
	public void removeDirectoryListListener(DirectoryListListener dll) {
		listeners.remove(dll);
	}

	public long getTotalFilesSeen() {
		return totalFilesSeen;
	}

	
	Runnable getRunnable() {
		return runnable;
	}
	
	class MyRunnable implements Runnable {

		private boolean hasRun = false;

		public void run() {
			Timer timer = new Timer();
			Timer totalTimer = new Timer();
			long dirListTime = 0;
			long masterListTime = 0;
			long replicaListTime = 0;
			// only run once
			if (hasRun) return;
			hasRun = true;
			LOG.debug("Starting directory list thread: " + originalBase);
			try {
				// Stops between directories once the queue is shut down, even with directories
				// left.
				while (!workQueue.isShutdown() && !directoriesToProcess.empty()) {
					status = Status.RUNNING;
					workingDirectory = directoriesToProcess.pop();
					// Maps the working directory into the destination tree: with base /a and
					// working directory /a/b, relPath is /b/ and newDir is the destination plus
					// /b/; the base itself maps to the destination plus a single slash.
					String relPath = workingDirectory.substring(originalBase.length())+"/";
					String newDir = originalDestination + relPath;
					LOG.debug("Popping directory: " + workingDirectory);

					// list subdirectories
					totalTimer.start();
					for (int i = 0; i < retry; i++) {
						// When the pool is shut down the attempt is skipped without connecting, so
						// every attempt can pass with nothing listed.
						if (!connectionPool.isShutdown()) {
							// A ConnectionException from the pool is not caught here; it ends the
							// whole walk through the outer catch.
							SRBFileSystem sfs = connectionPool.getConnection();
							try {
								timer.start();
								List<String> dirList = SrbUtil.listDirectoriesInDirectory(sfs, workingDirectory);
								connectionPool.freeConnection(sfs);
								timer.stop();
								dirListTime = timer.getElapsedTime();
								for (String dir: dirList) {
									directoriesToProcess.push(dir);
									for (DirectoryListListener dll: listeners) {
										dll.foundDirectory(dir);
									}
									Stats.getStats().incrementCounter(COUNTER_TOTALDIRECTORIES);
								}

								i = retry;
							} catch (IOException ex) {
								// A failed connection is discarded, not returned, and the next
								// attempt gets another one.
								connectionPool.brokenConnection(sfs);
								Stats.getStats().incrementCounter("DirectoryListThread.run.IOException");
								LOG.error("Exception listing directory " + workingDirectory, ex);
								sfs = null;
								timer.stop();
								dirListTime = timer.getElapsedTime();
								// Only the last failed attempt is reported as fatal, yet the walk
								// still goes on to the file listings and the next directory.
								boolean isFatal = (i == retry-1);
								for (DirectoryListListener dll: listeners) {
									dll.directoryListException(workingDirectory,isFatal,ex);
								}
							}
						}
					}

					// list files and checksums in the source directory
					Map<String,String> fileList = null;
					Map<String,String> destFileList = null;
					for (int i = 0; i < retry; i++) {
						if (!connectionPool.isShutdown()) {
							SRBFileSystem sfs = connectionPool.getConnection();
							try {
								timer.start();
								fileList = SrbUtil.listFilesAndChecksumsInDirectory(sfs, workingDirectory);
								connectionPool.freeConnection(sfs);
								timer.stop();
								masterListTime = timer.getElapsedTime();
								if (fileList != null) {
									// Counts every source file listed, whether or not it gets
									// queued.
									totalFilesSeen+=fileList.keySet().size();
								}
								i = retry;
							} catch (IOException ioe) {
								connectionPool.brokenConnection(sfs);
								timer.stop();
								masterListTime = timer.getElapsedTime();
								Stats.getStats().incrementCounter("DirectoryListThread.run.IOException");
								LOG.error("Error listing files and cheksums in directory " + workingDirectory, ioe);
								boolean isFatal = (i == retry-1);
								for (DirectoryListListener dll: listeners) {
									dll.directoryListException(workingDirectory,isFatal,ioe);
								}
							}
						}
					}

					// get destination file list in an attempt to not overwrite files
					for (int i = 0; i < retry; i++) {
						if (!connectionPool.isShutdown()) {
							SRBFileSystem sfs = connectionPool.getConnection();
							try {
								timer.start();
								// Lists the mirrored destination directory so that files already
								// there with a matching checksum are not copied again.
								destFileList = SrbUtil.listFilesAndChecksumsInDirectory(sfs, newDir);
								connectionPool.freeConnection(sfs);
								timer.stop();
								replicaListTime = timer.getElapsedTime();
								i = retry;
							} catch (IOException ex) {
								connectionPool.brokenConnection(sfs);
								timer.stop();
								replicaListTime = timer.getElapsedTime();
								Stats.getStats().incrementCounter("DirectoryListThread.run.IOException");
								LOG.error("Error listing files and cheksums in directory " + workingDirectory, ex);
								boolean isFatal = (i == retry-1);
								for (DirectoryListListener dll: listeners) {
									dll.directoryListException(newDir,isFatal,ex);
								}
							}
						}
					}

					totalTimer.stop();
					LOG.debug("Total Time: " + totalTimer.getElapsedTime() + "Directory List time: " + dirListTime +
							" Master File List Time: " + masterListTime + " Replica File List Time: " + replicaListTime);
					
					// compare files from the two listings and add to our work queue if we
					// haven't already replicated
					addFilesToQueue(fileList, destFileList, newDir);
				}
			} catch (Exception e) {
				// Also reached by the RuntimeException that addFilesToQueue throws when
				// interrupted.
				LOG.error("uncaught exception on list thread",e);
				for (DirectoryListListener dll: listeners) {
					dll.directoryListException(workingDirectory,true,e);
				}
			} finally {
				// the walk is over, whole or ended by the fatal error reported above; set the
				// queue to finished so the work already queued is still done
				if (!workQueue.isShutdown()) {
					workQueue.setFinished(true);
					status = Status.FINISHED;
				} else {
					// When the queue was shut down, the status becomes STOPPED and the queue is
					// not marked finished.
					status = Status.STOPPED;
				}
				LOG.debug("finishing directory list thread, shutdown status: " + workQueue.isShutdown());
			}
		}

	}

	private void addFilesToQueue(Map<String,String> fileList, Map<String,String> destFileList, String newDir) {
		// If either listing failed, no file from this directory is queued or reported.
		if (fileList==null || destFileList==null) return;
		try {
			for (String file: fileList.keySet()) {
				// Source paths are joined with the SRB separator, while newDir already ends with a
				// slash from the relPath mapping.
				String origFile = workingDirectory + SRBFile.PATH_SEPARATOR + file;
				String newFile = newDir + file;
				Stats.getStats().incrementCounter(COUNTER_TOTALFILES);
				for (DirectoryListListener dll: listeners) {
					dll.foundFile(origFile);
				}
				// A file counts as replicated only when the destination has the same name with an
				// equal checksum string; any other file is queued.
				if (destFileList.containsKey(file) && destFileList.get(file).equals(fileList.get(file))) {
					for (DirectoryListListener dll: listeners) {
						dll.existingReplica(origFile, newFile);
					}
					Stats.getStats().incrementCounter(COUNTER_TOTALDUPLICATEFILES);
					continue;
				}
				ReplicationTaskBean rtb = new ReplicationTaskBean();
				rtb.setDestinationFile(newFile);
				rtb.setSourceFile(origFile);
				// addWork may wait, as its InterruptedException shows, so the status reads BLOCKED
				// for the length of that call.
				status = Status.BLOCKED;
				workQueue.addWork(rtb);
				status = Status.RUNNING;
			}
		} catch (InterruptedException e) {
			// Turning the interrupt into an unchecked exception lets it reach the catch in run,
			// which reports it as fatal and ends the walk.
			throw new RuntimeException("List Thread interrupted",e);
		}
	}

	public enum Status {RUNNING, BLOCKED, STOPPED, FINISHED};

}
