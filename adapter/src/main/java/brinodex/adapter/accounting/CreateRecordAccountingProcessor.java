/*
 * Opens an accounting record for the request by inserting a row stamped with the current time in
 * milliseconds, then stores the row's generated key in the ACCOUNTING_ID header, where each later
 * accounting processor looks for it. If the insert fails, the header stays unset and those
 * processors write nothing.
 */
package brinodex.adapter.accounting;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;

public class CreateRecordAccountingProcessor implements Processor, Constants
{
	private Logger logger = Logger.getLogger(CreateRecordAccountingProcessor.class);
	
	public void process(Exchange exchange)
	{
		try {
			Statement stm = Config.getAccountingDatabase().getDbConnection().createStatement();
			stm.executeUpdate(
				"INSERT into records (timestamp, name) values ('" +
					Calendar.getInstance().getTimeInMillis() + 
					"', 'access database')",
					Statement.RETURN_GENERATED_KEYS);
			ResultSet generatedKeys = stm.getGeneratedKeys();
			generatedKeys.next();
			long id = generatedKeys.getLong(1);
			exchange.getIn().setHeader(ACCOUNTING_ID,id);
			logger.info("Create a new recored with ID "+id+" in the accounting DB for this request");
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			// Closing after each step removes this thread's connection, so the next accounting
			// processor on the thread opens a new one.
			Config.getAccountingDatabase().closeDbConnection();
		}
	}
}
