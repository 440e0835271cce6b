/*
 * Declares a storage location with endpoint type "UNICORE" and serves one Milton adapter, which is
 * created with the location and reused for every getAdapter call.
 */
package brinodex.adapter.connectors.unicore;

import brinodex.adapter.frontend.WNGAdapter;

public class UNICORELocation extends UNICORELocationBase {

	public UNICORELocation(String name) {
		super(name);
	}

	
    private final UNICOREMiltonAdapter unicoreAdapter = new UNICOREMiltonAdapter();
	@Override
	public String toString() {
		return "UNICORE"+super.toString();
	}
    
	@Override
	public String getEndpointType() {
		return "UNICORE";
	}

	@Override
	public WNGAdapter getAdapter() throws Exception {
		return unicoreAdapter;
	}
	

}
