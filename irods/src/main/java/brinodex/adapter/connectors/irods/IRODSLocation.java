package brinodex.adapter.connectors.irods;

import brinodex.adapter.core.Constants;
import brinodex.adapter.frontend.WNGAdapter;
import brinodex.adapter.locator.Location;

/**
 * The IRODSLocation class extends Location class and provides the necessary
 * components for the connection to the iRODS data grid.
 *
 * 
 */
public class IRODSLocation extends Location implements Constants {
  // IRODS is a const string
  private final String endpointType = "IRODS";
  /**
   * Created on the first getAdapter call and then reused for every later call on this location.
   */
  private IRODSMiltonAdapter irodsAdapter;
  // the host IP address to where the IRODS data grid is located
  private String host;
  // the port to where the iRODS-server is listening to
  private int port;
  // the zone of the data grid
  private String zone;
  // the resource
  private String resource;
  // the home directory that will be mounted to WInteGrate
  private String homeDir;

  /**
   * @param name : name of the IRODS location
   * @param host : IP address of the location machine
   * @param port : port number where the iRODS-server is listening to
   * @param zone : zone of the iRODS data grid
   * @param resource : resource
   * @param homeDir : home root directory
   */
  public IRODSLocation(String name, String host, int port, String zone, String resource, String homeDir) {
    // Values are stored as given and not checked here. The factory rejects a null host, zone,
    // resource or home directory, or a port of zero or less, when it connects.
    super(name);
    this.host = host;
    this.port = port;
    this.zone = zone;
    this.resource = resource;
    this.homeDir = homeDir;
  }

  /**
   * @param host
   */
  public void setHost(String host) {
    this.host = host;
  }

  public String getHost() {
    return this.host;
  }

  /**
   * @param port
   */
  public void setPort(int port) {
    this.port = port;
  }

  public int getPort() {
    return this.port;
  }

  /**
   * @param zone
   */
  public void setZone(String zone) {
    this.zone = zone;
  }

  public String getZone() {
    return this.zone;
  }

  /**
   * @param resource
   */
  public void setResource(String resource) {
    this.resource = resource;
  }

  public String getResource() {
    return this.resource;
  }

  /**
   * @param homeDir
   */
  public void setHomeDir(String homeDir) {
    // Setters only affect factories built afterwards, because a factory reads these values once in
    // its constructor.
    this.homeDir = homeDir;
  }

  public String getHomeDir() {
    return this.homeDir;
  }

  @Override
  public String getEndpointType() {
    return endpointType;
  }

  /**
   * Synchronized so that two concurrent first calls cannot each create an adapter. Every call
   * after that returns the same instance.
   */
  @Override
  public synchronized WNGAdapter getAdapter() throws Exception {
    if (irodsAdapter == null)
      irodsAdapter = new IRODSMiltonAdapter();
    return irodsAdapter;
  }
}
