package brinodex.adapter.connectors.sql;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * Represents a connected database by encapsulating the java.sql.Connection implementation.
 *
 */
public abstract class SQLDatabase {

    private static final Logger logger = Logger.getLogger(SQLDatabase.class);

    protected Connection con;

    protected abstract void initConnection();
    
    /**
     * Needs to open a connection if not already done.
     * @return The java.sql.Connection.
     */
    protected Connection getConnection() {
        if (!isConnected()) {
            initConnection();
        }
        return con;
    }

    /**
     * Check if connection to a DB is established.
     * @return true, if connected, false otherwise
     */
    private boolean isConnected() {
        try {
            if (con == null) {
                return false;
            } else {
                return !con.isClosed();
            }
        } catch (SQLException e) {
            logger.error("Unable to get connection state", e);
            return false;
        }
    }
    
    /**
     * Some databases may contain special characters which needs to be adapted.
     * @param value The value as it is read by the jdbc driver.
     * @return For most database systems, it will be the same as the input, otherwise it will return an adapted string.
     */
    protected String adaptStringValue(String value) { return value; }
}
