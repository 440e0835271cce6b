/*
 * Writes a fixed price description (factorisation, quantity, cost per unit and currency) into the
 * request's accounting record. The four values are set once in the constructor, so each instance
 * writes the same values for every exchange it processes, and a different price needs a separate
 * instance. The record is found by the ACCOUNTING_ID header and skipped when that header is
 * missing.
 */
package brinodex.adapter.accounting;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.log4j.Logger;

import brinodex.adapter.core.Config;
import brinodex.adapter.core.Constants;

public class PriceAccountingProcessor implements Processor, Constants
{
	BigDecimal factorisation,quantity,costPerUnit;
	String currency;
	
	private Logger logger = Logger.getLogger(PriceAccountingProcessor.class);
	
	public PriceAccountingProcessor(double factorisation, double quantity, double costPerUnit, String currency)
	{
		// BigDecimal.valueOf keeps the value as the double's decimal text, so 0.1 is written as 0.1.
		this.factorisation = BigDecimal.valueOf(factorisation);
		this.quantity = BigDecimal.valueOf(quantity);
		this.costPerUnit = BigDecimal.valueOf(costPerUnit);
		this.currency = currency;
	}
	
	public void process(Exchange exchange)
	{
		try {
			Statement stm = Config.getAccountingDatabase().getDbConnection().createStatement();
			long id = exchange.getIn().getHeader(ACCOUNTING_ID,-1,long.class);
			if (id > 0)
			{
				// Each BigDecimal is written as its string form inside quotes, so a quantity built
				// from 2.5 is sent as '2.5'.
				stm.executeUpdate(
					"UPDATE records " +
					"SET factorisation='" + factorisation + "', " +
					"quantity='" + quantity + "', " +
					"cost_per_unit='" + costPerUnit + "', " +
					"currency='" + currency + "' " +
					"WHERE id='" + id + "'");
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
