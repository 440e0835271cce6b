/*
 * Routes Jetty's logger calls to a log4j Logger of the same name, with org.mortbay.jetty as the
 * default name. Messages with two arguments are filled in by format before logging, while the
 * throwable variants pass straight through.
 */
package brinodex.adapter.server;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Jetty's logging onto log4j; Jetty's "{}" placeholders are filled with the arguments.
 */
public class JettyLogger implements org.mortbay.log.Logger {
	private final Logger logger;

	public JettyLogger() {
		this("org.mortbay.jetty");
	}

	private JettyLogger(String name) {
		logger = Logger.getLogger(name);
	}

	/**
	 * Fills at most the first two {} in order: 'a {} b {}' with 1 and 2 gives 'a 1 b 2'. With one
	 * placeholder arg1 is dropped, and a third {} stays as written.
	 */
	private static String format(String msg, Object arg0, Object arg1) {
		int i = msg.indexOf("{}");
		if (i >= 0) {
			msg = msg.substring(0, i) + arg0 + msg.substring(i + 2);
			i = msg.indexOf("{}");
			if (i >= 0) {
				msg = msg.substring(0, i) + arg1 + msg.substring(i + 2);
			}
		}
		return msg;
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public void setDebugEnabled(boolean enabled) {
		logger.setLevel(enabled ? Level.DEBUG : Level.INFO);
	}

	public void info(String msg, Object arg0, Object arg1) {
		logger.info(format(msg, arg0, arg1));
	}

	public void debug(String msg, Throwable th) {
		logger.debug(msg, th);
	}

	public void debug(String msg, Object arg0, Object arg1) {
		// Checks the level first, so the message is only formatted when debug output is on.
		if (logger.isDebugEnabled()) {
			logger.debug(format(msg, arg0, arg1));
		}
	}

	public void warn(String msg, Object arg0, Object arg1) {
		logger.warn(format(msg, arg0, arg1));
	}

	public void warn(String msg, Throwable th) {
		logger.warn(msg, th);
	}

	public org.mortbay.log.Logger getLogger(String name) {
		return new JettyLogger(name);
	}
}
