/*
 * Unchecked failure of a grid connection, holding either a message or a cause.
 */
package edu.miridex.srb.connection;

public class ConnectionException extends RuntimeException {

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
