/*
 * Sets wng_authorised to true on the accounting record named by the ACCOUNTING_ID header. When the
 * header is missing or not positive, it logs a warning and writes nothing. A database failure is
 * only logged, and the thread's connection is closed afterwards.
 */
package brinodex.adapter.accounting;

import java.sql.SQLException;
import java.sql.Statement;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;

public class IsWngAuthorisedAccountingProcessor implements Processor, Constants
{
	private Logger logger = Logger.getLogger(IsWngAuthorisedAccountingProcessor.class);
	
	public void process(Exchange exchange)
	{
		try {
			Statement stm = Config.getAccountingDatabase().getDbConnection().createStatement();
			long id = exchange.getIn().getHeader(ACCOUNTING_ID,-1,long.class);
			if (id > 0)
			{
				stm.executeUpdate("UPDATE records SET wng_authorised=true WHERE id='"+id+"'");
				logger.info("Noted WNG authoriation of recored with ID "+id);
			} else
				logger.warn("No record ID avaiable, no accounting informatioin is writen");
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			Config.getAccountingDatabase().closeDbConnection();
		}
	}
}
