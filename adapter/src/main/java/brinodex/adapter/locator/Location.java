package brinodex.adapter.locator;

import brinodex.adapter.frontend.WNGAdapter;

/**
 * A configured data source: its name, the type of its endpoint and the adapter that serves it.
 */
public abstract class Location {
	private final String name;

	public Location(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public abstract String getEndpointType();

	/**
	 * @return the endpoint URL, or null where the type has none
	 */
	public String getEndpointURL() {
		return null;
	}

	public abstract WNGAdapter getAdapter() throws Exception;

	@Override
	public String toString() {
		return "Location <" + name + "> of type <" + getEndpointType() + ">";
	}
}
