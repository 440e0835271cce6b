package brinodex.adapter.accounting;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class AccountingDatabase
{
	private String dbUrl,dbUser,dbPassword;
	private final ThreadLocal<Connection> dbCon = new ThreadLocal<Connection>();
	private Logger logger = Logger.getLogger(AccountingDatabase.class);
	
	public AccountingDatabase(String dbUrl, String dbUser, String dbPassword)
	{
		this.dbUrl = dbUrl;
		this.dbUser = dbUser;
		this.dbPassword = dbPassword;
	}
	
	/**
	 * Opens the calling thread's connection on first use and reuses it afterwards, so that
	 * concurrent requests don't close each other's connection. Throws SQLException if the driver
	 * class is missing or connecting fails, which each accounting processor catches, so the request
	 * goes on unaccounted.
	 */
	public Connection getDbConnection() throws SQLException
	{
		try {
			if (dbCon.get() == null)
			{
				Class.forName("com.mysql.jdbc.Driver");
				dbCon.set(DriverManager
					.getConnection(
						dbUrl,
						dbUser,
						dbPassword));
			}
		} catch (ClassNotFoundException e) {
			logger.error(e);
			throw new SQLException(e);
		} catch (SQLException e) {
			closeDbConnection();
			logger.error("No database ID foung: ",e);
			throw e;
		}
		return dbCon.get();
	}
	
	public void closeDbConnection()
	{
		if (dbCon.get() != null)
		{
			try {
				dbCon.get().close();
			} catch (SQLException e) {
				logger.error(e);
			}
			// Cleared even when close fails, so the next getDbConnection opens a new connection.
			dbCon.remove();
		}
	}
}
