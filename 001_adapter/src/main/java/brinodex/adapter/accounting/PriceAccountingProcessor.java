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
	/**
	 * These are fixed per instance, so every request through this processor writes the same four
	 * values.
	 */
	BigDecimal factorisation,quantity,costPerUnit;
	String currency;
	
	private Logger logger = Logger.getLogger(PriceAccountingProcessor.class);
	
	public PriceAccountingProcessor(double factorisation, double quantity, double costPerUnit, String currency)
	{
		// new BigDecimal(double) keeps the exact binary value. A factor of 0.1 is written as
		// 0.1000000000000000055511151231257827021181583404541015625.
		this.factorisation = new BigDecimal(factorisation);
		this.quantity = new BigDecimal(quantity);
		this.costPerUnit = new BigDecimal(costPerUnit);
		this.currency = currency;
	}
	
	public void process(Exchange exchange)
	{
		try {
			Statement stm = Config.getAccountingDatabase().getDbConnection().createStatement();
			long id = exchange.getIn().getHeader("accounting.id",-1,long.class);
			if (id > 0)
			{
				// Each value is sent as quoted text, leaving conversion to the column types to the
				// database.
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
