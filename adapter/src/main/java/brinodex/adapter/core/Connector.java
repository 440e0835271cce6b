package brinodex.adapter.core;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Byte-stream access to a single target: read all of it, or write to it.
 */
public interface Connector {

	/**
	 * Returns an input stream from this connector.
	 * 
	 * @return an input stream of all data in the target
	 */
	public InputStream getInputStream();

	/**
	 * Stream all data written to the output stream to the target.
	 * 
	 * @return an output stream to the target
	 */
	public OutputStream getOutputStream();

}
