package brinodex.adapter.locator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Constants;

/**
 * Holds a thread-safe map from data source ID to Location. GET looks up an entry, and POST adds or
 * replaces one.
 */
public class Locator implements Processor, Constants {
	private static final Logger logger = Logger.getLogger(Locator.class);

	/**
	 * Header that defines the locator method (Get or POST)
	 *  
	 */
	public static final String LOCATOR_METHOD = "locator.method";

	/**
	 * Get method
	 */
	public static final String LOCATOR_METHOD_GET = "GET";

	/**
	 * Post method
	 */
	public static final String LOCATOR_METHOD_POST = "POST";

	/**
	 * Association of data source IDs and locations
	 */
	private  Map<String, Location> locations = new ConcurrentHashMap<String, Location>();

	/**
	 * Initial locations must be set here. If locations with same names exists
	 * the an exception will be throw indicating this error.
	 * 
	 * @param initialLocations
	 *            locations to be added
	 */
	public void setInitialLocations(List<Location> initialLocations) {
		logger.info("Setting up initial locations.");
		for (Location l : initialLocations) {
			// Names are checked against everything already in the map, including earlier calls.
			// Entries added before a duplicate is found stay in the map.
			if (locations.containsKey(l.getName())) {
				throw new RuntimeException("More than one location defined with the same name.");
			}
			logger.info("Adding " + l);
			locations.put(l.getName(), l);
		}		
	}

	@Override
	public void process(Exchange exchange) throws Exception {
		String method = exchange.getIn().getHeader(LOCATOR_METHOD, String.class);
		// With no method header, the request is treated as a lookup.
		if (method == null) method = LOCATOR_METHOD_GET;

		String dataSourceID = exchange.getIn().getHeader(DATA_SOURCE_ID, String.class);
		if (dataSourceID == null) {
			throw new Exception("Data source ID can't be null");
		}

		// Any method other than GET or POST is ignored and leaves the exchange unchanged.
		if (LOCATOR_METHOD_GET.equals(method)) {
			// query for location
			doGet(dataSourceID, exchange);
		} else if (LOCATOR_METHOD_POST.equals(method)) {
			// add location
			doPost(dataSourceID, exchange);
		}
	}

	/**
	 * Perform GET. Based on the dataSourceID provided the location URI
	 * associated will be set in the exchange
	 * 
	 * @param dataSourceID data source id 
	 * @param exchange to set the header with the location
	 */
	protected void doGet(String dataSourceID, Exchange exchange) throws Exception {
		Location res = locations.get(dataSourceID);
		// For an unknown ID, "location" is set to null and "location_type" is left as it was.
		exchange.getIn().setHeader(LOCATION, res);
		if(res != null){
			exchange.getIn().setHeader(LOCATION_TYPE, res.getEndpointType());
		}
	}

	/**
	 * Perform POST. It will add an location for the associated dataSourceID. If
	 * this is already defined then it will override the old value.
	 * 
	 * @param dataSourceID data source id 
	 * @param exchange to set the header with the location
	 */
	protected void doPost(String dataSourceID, Exchange exchange) throws Exception {
		// ConcurrentHashMap rejects null values, so a POST without a "location" header throws
		// NullPointerException.
		Location location = exchange.getIn().getHeader(LOCATION, Location.class);
		locations.put(dataSourceID, location);
	}

	public List<Location> getLocations(){
		// Returns a snapshot copy, so changes to the list do not affect the stored locations.
		List<Location> result = new ArrayList<Location>();
		result.addAll(locations.values());
		return result;
	}
}
