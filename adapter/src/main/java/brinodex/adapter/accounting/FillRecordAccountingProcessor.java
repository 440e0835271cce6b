/*
 * Copies request details from message headers into the request's accounting record, setting only
 * the columns whose header is present. The SET clause and its list of bound values are built side
 * by side, then applied in one UPDATE to the row named by ACCOUNTING_ID. When no header is
 * present, no UPDATE runs, though the info line is still logged.
 */
package brinodex.adapter.accounting;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;
import brinodex.adapter.core.security.AuthData;

public class FillRecordAccountingProcessor implements Processor, Constants
{
	private Logger logger = Logger.getLogger(FillRecordAccountingProcessor.class);
	
	public void process(Exchange exchange)
	{
		try {
			Statement stm = Config.getAccountingDatabase().getDbConnection().createStatement();
			long id = exchange.getIn().getHeader(ACCOUNTING_ID,-1,long.class);
			if (id > 0)
			{
				String stmAccess = exchange.getIn().getHeader(REQUEST_TARGET_PATH, String.class);
				AuthData stmWngUser = exchange.getIn().getHeader(REQUEST_AUTHDATA, AuthData.class);
				String stmLocation = exchange.getIn().getHeader(DATA_SOURCE_ID, String.class);
				Object stmCredentials = exchange.getIn().getHeader(CREDENTIALS, Object.class);
				
				String stmStr = "";
				// values bound to the placeholders in stmStr, in order
				List<String> stmParams = new ArrayList<String>();
				if (stmAccess != null)
				{
					// A comma is added only after an earlier column. With just the path and the
					// location present, the clause is "description=?, location=?", bound to
					// "access to " plus the path, then the location.
					if (stmStr.length() > 0)
						stmStr += ", ";
					stmStr += "description=?";
					stmParams.add("access to " + stmAccess);
				}
				if (stmWngUser != null)
				{
					if (stmStr.length() > 0)
						stmStr += ", ";
					stmStr += "wng_username=?";
					stmParams.add(String.valueOf(stmWngUser.getUserName()));
				}
				if (stmLocation != null)
				{
					if (stmStr.length() > 0)
						stmStr += ", ";
					stmStr += "location=?";
					stmParams.add(stmLocation);
				}
				if (stmCredentials != null)
				{
					if (stmStr.length() > 0)
						stmStr += ", ";
					stmStr += "credentials=?";
					// stmCredentials is typed Object, so String.valueOf stores its toString text.
					stmParams.add(String.valueOf(stmCredentials));
				}
				if (stmStr.length() > 0)
				{
					PreparedStatement pstm = stm.getConnection().prepareStatement("UPDATE records SET " + stmStr +" WHERE id='"+id+"'");
					// Placeholders are numbered from 1, so list entry i binds to parameter i + 1.
					// This matches because each branch adds its placeholder and its value
					// together.
					for (int i = 0; i < stmParams.size(); i++)
						pstm.setString(i + 1, stmParams.get(i));
					pstm.executeUpdate();
				}
				logger.info("Added information to recored with ID "+id);
			} else
				logger.warn("No record ID avaiable, no accounting informatioin is writen");
		} catch (SQLException e) {
			logger.error(e);
		} finally {
			Config.getAccountingDatabase().closeDbConnection();
		}
	}
}
