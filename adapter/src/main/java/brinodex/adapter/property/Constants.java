package brinodex.adapter.property;

/**
 * Names shared by the user-defined property sources.
 */
public interface Constants {

	/**
	 * The write methods a PROPPATCH value may name in its "method" attribute.
	 */
	public enum Option {
		CREATE, UPDATE, REPLACE, REMOVE
	}
}
