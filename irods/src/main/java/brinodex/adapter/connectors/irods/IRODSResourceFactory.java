package brinodex.adapter.connectors.irods;

import com.bradmcevoy.http.Resource;
import com.bradmcevoy.http.ResourceFactory;

import edu.sdsc.grid.io.irods.IRODSAccount;
import edu.sdsc.grid.io.irods.IRODSFile;

import java.util.LinkedList;

import org.apache.log4j.Logger;

import brinodex.adapter.core.milton.WNGAdapterException;
import brinodex.adapter.core.security.UsernamePasswordCredentials;

/**
 * IRODSResourceFactory is in charge of creating a connection to an IRODS
 * endpoint, and provide resources that allow users to access remote files.
 * 
 *
 */
public class IRODSResourceFactory implements ResourceFactory {

  private static final Logger logger = Logger.getLogger(IRODSResourceFactory.class);
  private final String baseURL;
  IRODSAccount irodsAccount;
  private IRODSLocation location;
  private UsernamePasswordCredentials credentials;

  /**
   * Initializes the service with the given location and credentials.
   * 
   * @param location : IRODS location to where the endpoint is located
   * @param credentials : credentials from the user that exchanged with iRODS
   * @param context : context of the current evaluation context
   */
  public IRODSResourceFactory(IRODSLocation location,
      UsernamePasswordCredentials credentials, String context) {
    this.location = location;
    this.credentials = credentials;
    // Example: context "/webdav" and location "grid1" give "/webdav/grid1". Folder resources
    // prefix their paths with this value.
    this.baseURL = context + "/" + location.getName();
    // Connection parameters are checked here, so construction fails with WNGAdapterException when
    // one is missing or invalid.
    getConnection();
  }

  /**
   * The {@link #getResource(String, String)} method returns a resource from a remote location.
   * The resource can either be a physical file to be returned to the user or an iRODS specific
   * Folder Resource.
   * 
   * @param host : the host name for that resource
   * @param path : the path for that resource
   * @return Resource
   */
  @Override
  public Resource getResource(String host, String path) {
    IRODSFileManager irodsFM = null;
    // A leading slash is added before normalising. A path that climbs above the home root becomes
    // null, and no file is looked up.
    path = normalizePath((path.startsWith("/")) ? path : "/"+path);
    if (path == null) {
      return null;
    }
    try {
      irodsFM = new IRODSFileManager(irodsAccount,
          (irodsAccount.getHomeDirectory() + path).replace("//", "/"));
      IRODSFile file = irodsFM.getFile();
      if(file.isDirectory()){
        return new IRODSFolderResource((this.baseURL + path).replace("//", "/"), irodsFM);
      }
      else if(file.isFile()){
        return new IRODSFileResource(irodsFM);
      }
      return null;
    }
    finally {
      // The manager is closed on every exit, including after a resource has been built from it.
      irodsFM.close();
    }
  }

  /**
   * Resolves "." and ".." segments of the given path relative to the home root.
   *
   * @param path : the requested path
   * @return the resolved path, or null if it leads above the home root
   */
  private static String normalizePath(String path) {
    // Examples: "/a/./b/../c/" gives "/a/c/", "/.." gives null, and "/" gives "/". Empty and "."
    // segments are dropped.
    LinkedList<String> segments = new LinkedList<String>();
    for (String segment : path.split("/")) {
      if (segment.length() == 0 || segment.equals(".")) continue;
      if (segment.equals("..")) {
        if (segments.isEmpty()) return null;
        segments.removeLast();
      } else {
        segments.addLast(segment);
      }
    }
    StringBuilder sb = new StringBuilder();
    for (String segment : segments) sb.append('/').append(segment);
    // The root path returns a single slash with no trailing slash added.
    if (sb.length() == 0) return "/";
    if (path.endsWith("/")) sb.append('/');
    return sb.toString();
  }

  /**
   * Create a connection with the given location using the given credentials.
   */
  private void getConnection() {
    // Parameters needed for the connection
    String userName = null, password = null, host = null;
    // Each failed check throws at once, so the first missing parameter stops the connection and
    // later checks are not reached.
    int port = 0;
    String zone = null;
    String resource = null;
    String homeDir = null;

    // Checking all the parameters for the connection.
    // Ruled out one of them constitutes the connection impossible.
    if (credentials == null) setException("No Credentials set");
    // checking for the username
    if ((userName = credentials.getUsername()) == null) setException("No username specified!");
    // checking for the password
    if ((password = credentials.getPassword()) == null) setException("No password specified!");
    // checking for the host
    if ((host = location.getHost()) == null) setException("No host specified!");
    // checking for the port
    if ((port = location.getPort()) <= 0) setException("No valid port specified!");
    // checking for the zone
    if ((zone = location.getZone()) == null) setException("No zone specified!");
    // checking for the resource
    if ((resource = location.getResource()) == null) setException("No resource specified!");
    // checking for the home root directory
    if ((homeDir = location.getHomeDir()) != null) homeDir = (homeDir.startsWith("/")) ? homeDir : "/"+homeDir;
    else setException("No root directory specified!");
    // create IRODS account object on the user's behalf to allow access to the IRODS endpoint
    irodsAccount = new IRODSAccount (host, port, userName, password,
        homeDir, zone, resource);
  }

  /**
   * Logs the given message and throws it as a WNGAdapterException.
   * 
   * @param message
   */
  private void setException(String message) {
    logger.error(message);
    // The exception is unchecked, since this method declares none. Thrown during getConnection, it
    // aborts the constructor.
    throw new WNGAdapterException(message);
  }

}
