/*
 * Callbacks a directory walk fires for directories, files, existing replicas and listing errors.
 */
package edu.miridex.srb.replication;

public interface DirectoryListListener {

	void foundDirectory(String dir);

	void foundFile(String file);

	void existingReplica(String origFile, String newFile);

	void directoryListException(String currentDir, boolean isFatal, Exception ex);

}
