package edu.miridex.srb.replication;

/**
 * Told about each file copy that a ReplicationThread makes.
 */
public interface ReplicationCopyListener {

	void replicaCopyStart(String sourceFile);

	void replicaCopyFinish(String sourceFile);

	void replicaCopyException(String sourceFile, boolean isFatal, Exception ex);
}
