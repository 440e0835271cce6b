/*
 * Marks the request's accounting record as failed and stores an error text built from the
 * exception Camel caught for the exchange. The record is found through the ACCOUNTING_ID header;
 * when that header is missing, its default of -1 fails the id check and nothing is written.
 */
package brinodex.adapter.accounting;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;
import brinodex.adapter.frontend.WNGRouteException;

public class ErrorAccountingProcessor implements Processor, Constants
{
	private Logger logger = Logger.getLogger(ErrorAccountingProcessor.class);
	
	public void process(Exchange exchange)
	{
		try {
			Statement stm = Config.getAccountingDatabase().getDbConnection().createStatement();
			long id = exchange.getIn().getHeader(ACCOUNTING_ID,-1,long.class);
			if (id > 0)
			{
				Exception e = exchange.getProperty(Exchange.EXCEPTION_CAUGHT, Exception.class);
				String errorMsg;
				if (e != null)
				{
					// Route exceptions supply their own status code, and any other exception is
					// reported as 500, so an exception with message "timeout" becomes "500 :
					// timeout"; "??" marks a failure with no caught exception.
					if (e instanceof WNGRouteException)
						errorMsg = ((WNGRouteException)e).getStatusCode() + " : " + ((WNGRouteException)e).toString();
					else
						errorMsg = "500 : " + e.getMessage();
				} else
					errorMsg = "??";
				PreparedStatement pstm = stm.getConnection().prepareStatement(
					"UPDATE records " +
					"SET success=false, error=? " +
					"WHERE id='" + id + "'");
				pstm.setString(1, errorMsg);
				pstm.executeUpdate();
				logger.info("Noted error of recored with ID "+id);
			} else
				logger.warn("No record ID avaiable, no accounting informatioin is writen");
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			Config.getAccountingDatabase().closeDbConnection();
		}
	}
}
