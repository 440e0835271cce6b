package brinodex.adapter.core.milton.property;

/**
 * A simple wrapper class so we can find WebDAV String properties on Resources
 */
public class WNGString {

	private String myString;

	public WNGString(String string) {
		set(string);
	}

	public void set(String string) {
		this.myString = string;
	}

	public String get() {
		return this.myString;
	}
	
	/**
	 * Returns the raw string, which WNGStringValueWriter writes as the element text.
	 */
	public String toString(){
		return myString;
	}
}
