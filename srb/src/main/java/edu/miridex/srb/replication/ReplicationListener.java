package edu.miridex.srb.replication;

/**
 * Notified when a replication queue is aborted, finished or stopped.
 */
public interface ReplicationListener {

	/**
	 * Called when replication ends with an error; ex carries the cause.
	 */
	public void replicationAborted(ReplicationQueue queue, Exception ex);

	public void replicationFinished(ReplicationQueue queue);
	
	public void replicationStopped(ReplicationQueue queue);
	
}
