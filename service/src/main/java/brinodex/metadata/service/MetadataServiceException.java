/*
 * Exception for metadata service failures that can carry the resource URI, an HTTP status code and
 * a response phrase, with the latter two folded into the message.
 */
package brinodex.metadata.service;

import java.io.IOException;
import java.io.PrintStream;

public class MetadataServiceException extends IOException 
{
	private static final long serialVersionUID = 1L;

	private String uri;
	private int statusCode;
	private String responsePhrase;
	
	/**
	 * No other constructor runs here, so the message is null and statusCode stays 0 rather than
	 * the -1 used elsewhere.
	 */
	public MetadataServiceException(Exception e) {
		initCause(e);
	}
	
	public MetadataServiceException(String msg) {
		this(msg, null, -1, null, null);
	}
	
	public MetadataServiceException(String msg, String uri) {
		this(msg, uri, -1, null, null);
	}
	
	public MetadataServiceException(String msg, String uri, Exception e) {
		this(msg, uri, -1, null, e);
	}
	
	public MetadataServiceException(String msg, String uri, int statusCode, String responsePhrase) {
		this(msg, uri, statusCode, responsePhrase, null);
	}

	public MetadataServiceException(String uri, int statusCode, String responsePhrase) {
		this("HTTP error occured", uri, statusCode, responsePhrase, null);
	}
	
	/**
	 * For example, "Failed" with phrase "Not Found" and status 404 gives "Failed, response: Not
	 * Found, status code: 404"; a negative status omits the code.
	 */
	public MetadataServiceException(String msg, String uri, int statusCode, String responsePhrase, Exception cause) {
		super(msg + 
				(responsePhrase != null ? ", response: " + responsePhrase : "") +
				(statusCode >= 0 ? ", status code: " + statusCode : ""));
		this.uri = uri;
		this.statusCode = statusCode;
		this.responsePhrase = responsePhrase;
		if (cause != null) {
			initCause(cause);
		}
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public String getResponsePhrase() {
		return responsePhrase;
	}
	
	public String getURI() {
		return uri;
	}
	
	public void printAllCauses() {
		printAllCauses(System.err);
	}
	
	public void printAllCauses(PrintStream ps) {
		// Locking the stream keeps the chain's lines together; only the causes are printed, not
		// this exception.
		synchronized(ps){		
			Throwable cause = getCause();
			while(cause != null){
				ps.println(cause);
				cause = cause.getCause();
			}
		}
	}
}
