// Stand-in for the UNICORE grid client library (the version the code calls is not served on Maven Central, nor is a grid server had here):
// the client's security settings as the storage client reads them.
package eu.unicore.security.util.client;

public interface IClientProperties {
	String getProperty(String key);
}
