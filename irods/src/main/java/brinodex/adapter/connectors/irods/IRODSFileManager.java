package brinodex.adapter.connectors.irods;

import com.bradmcevoy.http.Response;

import edu.sdsc.grid.io.irods.IRODSAccount;
import edu.sdsc.grid.io.irods.IRODSFile;
import edu.sdsc.grid.io.irods.IRODSFileSystem;

import java.io.IOException;

import org.apache.log4j.Logger;

import brinodex.adapter.core.milton.WNGAdapterException;

/**
 * Utility class which handles the connection to iRODS or returns an existing
 * iRODS connection. It's also responsible to return the file or directory
 * reference itself.
 */
public class IRODSFileManager {

    /**
     * Shared by every instance; only connection failures and close failures are logged here.
     */
    private static final Logger logger = Logger.getLogger(IRODSFileManager.class);

    private IRODSAccount irodsAccount;
    private IRODSFileSystem irodsFS = null;
    private String path;

    /**
     * Cached file reference bound to irodsFS. close() clears it so the next getFile() builds a new
     * one on a fresh connection.
     */
    private IRODSFile file = null;

    /**
     * Creates a new instance of <code>IRODSFileManager</code>.
     *
     * @param irodsAccount    user account for the iRODS access
     * @param path            path of the file or folder in the iRODS tree
     */
    public IRODSFileManager(final IRODSAccount irodsAccount,
                            final String path) {
	this.irodsAccount = irodsAccount;
	this.path = path;
    }

    /**
     * Opens an iRODS file system connection if there is none yet or the
     * current one is no longer connected.
     */
    public void open() {
        try {
            // A dropped connection is replaced, while a live one is reused.
            if (irodsFS == null || !irodsFS.isConnected()) {
                irodsFS = new IRODSFileSystem(irodsAccount);
            }
        } catch (SecurityException e) {
            // A SecurityException from connecting is reported as HTTP 401, so the client can retry
            // with other credentials.
            throw new WNGAdapterException(Response.Status.SC_UNAUTHORIZED,
                    "Invalid username or password for the requested resource");
        } catch (Throwable e) {
            // Any other failure, including Errors, becomes a generic adapter exception, and the
            // cause appears only in this log.
            logger.error("Unable to connect to the requested iRODS server.", e);
            throw new WNGAdapterException(
                    "Unable to connect to the requested iRODS server.");
        }
    }

    /**
     * Closes the iRODS file system connection after dereferencing the
     * iRODS file reference. So the opened reference won't be created again and
     * there will be a new iRODS file reference request.
     */
    public void close() {
	try {
	    // Cleared first so a reference tied to the closed connection is never handed out again.
	    file = null;
	    if (irodsFS != null) {
		irodsFS.close();
		// Reset so getFileSystem() opens a new connection on the next use.
		irodsFS = null;
	    }
	} catch (IOException e) {
	    logger.error("Unable to close connection", e);
	}
    }

    /**
     * Returns the reference to the iRODS file or directory. If there is not
     * already an existing reference a connection to iRODS will be open
     * automatically and the file reference will be returned.
     *
     * @return    iRODS file reference
     */
    public IRODSFile getFile() {
        if (file == null) {
            // Called for its side effect: irodsFS must be connected before the file is built on
            // it.
            getFileSystem();
            file = new IRODSFile(irodsFS, path);
        }

        return file;
    }

    /**
     * Automatically opens a new iRODS connection and returns or only returns
     * the current iRODS file system reference.
     *
     * @return    iRODS file system reference
     */
    public IRODSFileSystem getFileSystem() {
        if (irodsFS == null || !irodsFS.isConnected()) {
            open();
        }

        return irodsFS;
    }

    /**
     * Returns the path of the iRODS file or directory.
     *
     * @return    iRODS path of file or directory
     */
    protected String getPath() {
	return path;
    }

    /**
     * Returns the user account for the iRODS access.
     *
     * @return    iRODS user account
     */
    protected IRODSAccount getAccount() {
	return irodsAccount;
    }
}
