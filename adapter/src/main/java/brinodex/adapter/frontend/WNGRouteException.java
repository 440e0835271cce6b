package brinodex.adapter.frontend;

import org.apache.http.impl.EnglishReasonPhraseCatalog;

/**
 * A WNGRouteException is thrown when communications with the caller does not
 * go as expected. This exception includes an integer describing a HTTP status
 * code, a convenience method to retrieve a default description for this code,
 * and an optional message that can be given with more details about the error,
 * that can be sent back to caller, and finally an optional {@link Exception}
 * that was the original cause of this error.
 */
public class WNGRouteException extends Exception
{
	/** The http status code.
	 *
	 */
	private final int statusCode;
	
	/** The message accompanying this route exception.
	 * 
	 */
	private final String reason;
	
	/**
	 * The exception that was the original cause of this error. This will be
	 * null if there was no exception related to this error.
	 */
	private final Exception e;
	
	private static final long serialVersionUID = 1L; 
	
	/** 
	 * Default constructor for standard error codes
	 * 
	 * @param statusCode An integer with the HTTP status code.
	 */
	public WNGRouteException(int statusCode) {
		this(statusCode, null, null);
	}
	
	/**
	 * Constructor with custom message
	 * 
	 * @param statusCode An integer with the HTTP status code.
	 * @param reason A string describing the reason.
	 */
	public WNGRouteException(int statusCode, String reason) {
		this(statusCode, reason, null);
	}
	
	/**
	 * Constructor with original exception
	 * 
	 * @param statusCode An integer with the HTTP status code.
	 * @param e The original exception
	 */
	public WNGRouteException(int statusCode, Exception e) {
		this(statusCode, null, e);
	}
	
	/**
	 * Constructor with custom message and original exception
	 * 
	 * @param statusCode An integer with the HTTP status code.
	 * @param reason A message explaining the reason for the exception.
	 * @param e The original exception
	 */
	public WNGRouteException(int statusCode, String reason, Exception e) {
		this.statusCode = statusCode;
		// A null reason is stored as an empty string, so getReason and toString never give null
		// for it.
		this.reason = (reason == null)?"":reason;
		this.e = e;
		
		if (e != null)
		{
			// Registers e as the standard cause, so getCause and stack traces show it. This is the
			// only initCause call, so it cannot fail for a cause already set.
			this.initCause(e);
		}
	}

	/**
	 * @return the status code (not the exception related status).
	 * @see #WNGRouteException
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * @return the reason for this exception.
	 * @see #WNGRouteException
	 */
	public String getReason() {
		return reason;
	}
	
	/**
	 * @return default status code text (as given by the
	 * {@link EnglishReasonPhraseCatalog#getReason(int, java.util.Locale)})
	 */
	public String getStatusCodeText() {
		// The locale is null. The catalog throws for codes outside 100 to 599 and returns null for
		// codes it has no phrase for.
		return EnglishReasonPhraseCatalog.INSTANCE.getReason(statusCode, null);
	}
	
	@Override
	public String toString() {
		// For example, 404 gives "Http Status: 404 - Not Found" followed by a line break.
		String text = "Http Status: " + statusCode + " - " + getStatusCodeText() + "\n";
		text += "Reason: " + reason + "\n";
		if (e != null) {
			// Only the cause's message is added, not its type or stack trace. A cause without a
			// message adds "null".
			text += "Exception: " + e.getMessage();
		}
		return text;
	}
}
