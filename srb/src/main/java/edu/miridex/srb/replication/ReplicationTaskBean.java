package edu.miridex.srb.replication;

/**
 * One file to copy: its source path and the destination path.
 */
public class ReplicationTaskBean {

	private String sourceFile;

	private String destinationFile;

	public String getSourceFile() {
		return sourceFile;
	}

	public void setSourceFile(String sourceFile) {
		this.sourceFile = sourceFile;
	}

	public String getDestinationFile() {
		return destinationFile;
	}

	public void setDestinationFile(String destinationFile) {
		this.destinationFile = destinationFile;
	}
}
