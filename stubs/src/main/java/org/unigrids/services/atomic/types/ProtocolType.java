// Stand-in for the UNICORE grid client library (the version the code calls is not served on Maven Central, nor is a grid server had here):
// the file transfer protocols a client may ask for.
package org.unigrids.services.atomic.types;

public final class ProtocolType {
	public static final Enum BFT = new Enum("BFT"), UFTP = new Enum("UFTP");

	public static final class Enum {
		private final String name;

		private Enum(String name) {
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
