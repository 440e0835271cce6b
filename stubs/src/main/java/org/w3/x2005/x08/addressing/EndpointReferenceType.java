// Stand-in for the UNICORE grid client library (the version the code calls is not served on Maven Central, nor is a grid server had here):
// a WS-Addressing endpoint reference: the address of a service.
package org.w3.x2005.x08.addressing;

public class EndpointReferenceType {
	private Address address;

	public Address addNewAddress() {
		return address = new Address();
	}

	public Address getAddress() {
		return address;
	}

	public static class Address {
		private String value;

		public String getStringValue() {
			return value;
		}

		public void setStringValue(String value) {
			this.value = value;
		}
	}

	public static class Factory {
		public static EndpointReferenceType newInstance() {
			return new EndpointReferenceType();
		}
	}
}
