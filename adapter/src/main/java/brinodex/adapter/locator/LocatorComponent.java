/*
 * Camel component whose createEndpoint ignores the URI path and returns a new LocatorEndpoint,
 * applying any URI parameters as its properties.
 */
package brinodex.adapter.locator;

import java.util.Map;

import org.apache.camel.Endpoint;
import org.apache.camel.impl.DefaultComponent;

public class LocatorComponent extends DefaultComponent {
	@Override
	protected Endpoint createEndpoint(String uri, String remaining, Map parameters) throws Exception {
		Endpoint endpoint = new LocatorEndpoint();
		setProperties(endpoint, parameters);
		return endpoint;
	}
}
