/*
 * Builds one SRB account from connection properties and opens a new file system with it on each
 * call, whatever the path.
 */
package edu.miridex.srb.connection;

import edu.sdsc.grid.io.srb.SRBAccount;
import edu.sdsc.grid.io.srb.SRBFileSystem;

import java.io.IOException;
import java.util.Properties;

/**
 * Connects every request with one account, read from the parameters srb_mcat, srb_port (5544),
 * srb_user, srb_pass, srb_home (/), srb_domain, srb_resource and srb_zone.
 */
public class SimpleConnectionFactory implements ConnectionFactory {

	private SRBAccount account;

	/**
	 * True for null and for text of length zero; text made only of spaces counts as not empty.
	 */
	public static boolean isEmpty(Object value) {
		return value == null || value.toString().length() == 0;
	}

	public void setConnectionParameters(Properties p) {
		String port = p.getProperty("srb_port");
		// An unset or empty srb_port becomes 5544, and any other text must parse as an int or
		// NumberFormatException is thrown. srb_resource defaults to the four-letter text null.
		account = new SRBAccount(p.getProperty("srb_mcat"), isEmpty(port) ? 5544 : Integer.parseInt(port),
				p.getProperty("srb_user"), p.getProperty("srb_pass"), p.getProperty("srb_home", "/"),
				p.getProperty("srb_domain"), p.getProperty("srb_resource", "null"), p.getProperty("srb_zone"));
	}

	/**
	 * setConnectionParameters must run first, or account is still null here.
	 */
	public SRBFileSystem getCurrentFileSystem(String path) throws IOException {
		return new SRBFileSystem(account);
	}
}
