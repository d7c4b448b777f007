/*
 * Reads every row of fwdbrokerrics, ordered by pair and then broker, into a list of FwdBrokerRic
 * holders carrying the pair, broker name, tenor name and RIC text.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.load.DBBaseLoad;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Load broker rics.
 */
public class FwdBrokerRicLoad extends DBBaseLoad
{

	// String to get all broker rics
	protected static final String getAllBrokerRicsBase =
		"select ccyPair,brokername,tenorname,ric from fwdbrokerrics\norder by ccypair,brokername";

	// String to get all available brokers per ccy pair
	protected static final String selectAvailableBrokers =
		"select distinct ccyPair,brokername from fwdbrokerrics\norder by ccyPair";

	/**
	 * Create broker load.
	 */
	public FwdBrokerRicLoad(DBConnection conn) throws DBConnectException
	{
		super(conn);
	}

	/**
	 * Load broker rics
	 */
	public List loadRics() throws DBConnectException,DBReadException
	{
		ArrayList rics = new ArrayList();
		try
		{
			try
			{
				execute(getAllBrokerRicsBase, new String[]{});
				// Each row becomes one holder. Columns are read by name, and NULL text columns
				// stay null.
				while(resultSet.next())
				{
					FwdBrokerRic ric = new FwdBrokerRic();
					ric.ccyPair = resultSet.getString("ccyPair");
					ric.brokerName = resultSet.getString("brokername");
					ric.tenorName = resultSet.getString("tenorname");
					ric.ric = resultSet.getString("ric");
					rics.add(ric);
				}
				// The finally block's close runs before the list reaches the caller; with no rows
				// the list is empty.
				return rics;
			}
			catch(SQLException ex)
			{
				// SQL failures during the query or the iteration reach the caller as
				// DBReadException.
				throw new DBReadException(ex);
			}
		}
		finally
		{
			close();
		}
	}
	/**
	 * This is an inner, non-static class, so each instance is tied to an enclosing
	 * FwdBrokerRicLoad and must be created through one.
	 */
	public class FwdBrokerRic
	{
		public String ccyPair;
		public String brokerName;
		public String tenorName;
		public String ric;
	}
}
