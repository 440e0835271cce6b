/*
 * Closes the request's accounting record with its outcome, judged from the SERVLET_RESPONSE_STATUS
 * header. A 2xx status marks the row successful. Any other status, including the -1 default when
 * the header is missing, marks it failed and stores the text written to the response's output
 * stream as the error.
 */
package brinodex.adapter.accounting;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;
import brinodex.adapter.frontend.WNGHttpServletResponse;
import brinodex.adapter.frontend.WNGOutputStream;

public class SuccessAccountingProcessor implements Processor, Constants
{
	private Logger logger = Logger.getLogger(SuccessAccountingProcessor.class);
	
	public void process(Exchange exchange)
	{
		try {
			Statement stm = Config.getAccountingDatabase().getDbConnection().createStatement();
			long id = exchange.getIn().getHeader(ACCOUNTING_ID,-1,long.class);
			int statusCode = exchange.getIn().getHeader(SERVLET_RESPONSE_STATUS,-1,int.class);
			WNGHttpServletResponse response = exchange.getProperty(SERVLET_RESPONSE, WNGHttpServletResponse.class);
			if (id > 0)
			{
				// So 204 counts as success, while 302 or 404 are recorded as failures.
				if ((statusCode >= 200) && (statusCode < 300))
				{
					stm.executeUpdate("UPDATE records SET success=true WHERE id='"+id+"'");
					logger.info("Noted success of recored with ID "+id);
				} else
				{
					String errorMsg;
					String errorText = null;
					try {
						// The WNGOutputStream's string form is the error text, and errorMsg holds
						// the matching SQL fragment with its placeholder, not the message itself.
						errorText = ((WNGOutputStream)response.getOutputStream()).toString();
						errorMsg = ", error=? ";
					} catch (IOException e) {
						logger.error(e);
						// Without the text, the fragment is empty, so the statement has no
						// placeholder and nothing is bound.
						errorMsg = "";
					}
					PreparedStatement pstm = stm.getConnection().prepareStatement(
						"UPDATE records " +
						"SET success=false " + errorMsg +
						"WHERE id='" + id + "'");
					if (errorMsg.length() > 0)
						pstm.setString(1, errorText);
					pstm.executeUpdate();
					logger.info("Noted error of recored with ID "+id);
				}
			} else
				logger.warn("No record ID avaiable, no accounting informatioin is writen");
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			Config.getAccountingDatabase().closeDbConnection();
		}
	}
}
