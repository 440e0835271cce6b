/*
 * Camel endpoint that offers only a producer, which passes each exchange to the Locator from
 * Config.getLocator() to read or store location headers.
 */
package brinodex.adapter.locator;

import org.apache.camel.Consumer;
import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.camel.Producer;
import org.apache.camel.impl.DefaultEndpoint;
import org.apache.camel.impl.DefaultProducer;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;

public class LocatorEndpoint extends DefaultEndpoint implements Constants{
	@Override
	public String getEndpointUri() {
		return "locator://brinodex";
	}

	@Override
	public Consumer createConsumer(Processor processor) throws Exception {
		// No consumer is created, so routes cannot start from this endpoint.
		return null;
	}

	@Override
	public Producer createProducer() throws Exception {
		return new DefaultProducer(this) {
			public void process(Exchange exchange) throws Exception {
				// The locator is fetched on every exchange rather than cached in the producer.
				Locator locator = Config.getLocator();
				locator.process(exchange);
			}
		};
	}

	@Override
	public boolean isSingleton() {
		return true;
	}

}
