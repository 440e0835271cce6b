/*
 * Locator entry for a STELLARIS endpoint. It holds a named location with a changeable host URL and
 * the endpoint type "STELLARIS". It also holds one lazily created adapter that every caller of
 * getAdapter shares.
 */
package brinodex.adapter.connectors.stellaris;

import brinodex.adapter.frontend.WNGAdapter;
import brinodex.adapter.locator.Location;

public class STELLARISLocation extends Location {

    private final String endpointType = "STELLARIS";
    private STELLARISMiltonAdapter stellarisAdapter;
    private String host;

    public STELLARISLocation(String name, String host) {
        super(name);
        this.host = host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    @Override
    public String getEndpointType() {
        return endpointType;
    }

    /**
     * Synchronized so that concurrent first calls create only one adapter instance.
     */
    @Override
    public synchronized WNGAdapter getAdapter() throws Exception {
        if (stellarisAdapter == null) {
            stellarisAdapter = new STELLARISMiltonAdapter();
        }
        return stellarisAdapter;
    }
}
