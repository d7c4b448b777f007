/*
 * Builds ForwardConfig objects from FwdPointConfig rows, attaching each currency pair's reference
 * forward rate and its tenor overrides, which come from two helper loaders built on the same
 * connection. getForwardConfig reads one pair and fetches its reference and overrides with
 * per-pair queries. loadAll first fetches every reference rate and override into maps keyed by
 * pair, then walks the whole table and joins each row to those maps in memory. Both methods are
 * synchronized on this instance and read rows through the inherited resultSet field that execute
 * fills.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.load.DBBaseLoad;
import com.db.reflex.messages.fwdmessages.ForwardConfig;
import com.db.reflex.messages.fwdmessages.ForwardOverride;
import com.db.reflex.messages.fwdmessages.NewForwardRate;
import com.db.reflex.reflexIIutils.Status;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Load FwdPointConfig table into an array of ForwardConfig.
 */
public class ForwardConfigLoad extends DBBaseLoad
{
	// String to retrieve all FwdPointConfig
	protected static final String getForwardConfigBaseString = "select CcyPair, MoveTolerance, FwdTickSize," +
		" FwdDecimals, Book, FwdSpreadMult, FwdLimitDiv, FwdIsTradeableYN, publishYN from FwdPointConfig";

	// String to retrieve one row from FwdPointConfig
	protected static final String getCcyPairForwardConfigString = "select CcyPair, MoveTolerance, FwdTickSize," +
		" FwdDecimals, Book, FwdSpreadMult, FwdLimitDiv, FwdIsTradeableYN, publishYN from FwdPointConfig\n"+
		"where ccyPair=?";

	/**
	 * Built once in the constructor and used by both getForwardConfig and loadAll.
	 */
	protected ForwardConfigReferenceLoad refLoad;
	protected ForwardOverrideLoad limitLoad;
	/**
	 * Create forward point config load.
	 */
	public ForwardConfigLoad(DBConnection conn) throws DBConnectException
	{
		super(conn);
		this.refLoad = new ForwardConfigReferenceLoad(conn);
		this.limitLoad = new ForwardOverrideLoad(conn);
	}

	/**
	 * Load forward point configuration details.
	 */
	public synchronized ForwardConfig getForwardConfig(String ccyPair) throws DBConnectException, DBReadException, ParseException
	{
		try
		{
			execute(getCcyPairForwardConfigString, new String[]{ccyPair});
			// An unknown pair yields null rather than an exception.
			if(!resultSet.next())
			{
				return null;
			}

			double tolerance = resultSet.getDouble("MoveTolerance");
			double tickSize = resultSet.getDouble("FwdTickSize");
			int displayDecs = resultSet.getInt("FwdDecimals");
			String book = resultSet.getString("Book");
			double spreadMult = resultSet.getDouble("FwdSpreadMult");
			// getDouble returns 0 for SQL NULL, so wasNull must be checked straight after the
			// read, before another column is fetched, to tell NULL from a stored 0; NULL becomes
			// 1.0.
			if(resultSet.wasNull())
				spreadMult = 1.0d;
			double limitDiv = resultSet.getDouble("FwdLimitDiv");
			if(resultSet.wasNull())
				limitDiv = 1.0d;
			String tradeableYN = resultSet.getString("FwdIsTradeableYN");
			// A NULL flag counts as tradeable, while a non-null flag is tradeable only if it is
			// exactly upper-case "Y"; "y" or "N" give false.
			boolean tradeable = (tradeableYN == null || tradeableYN.equals("Y"));
			String publishYN = resultSet.getString("PublishYN");
			// Publishing has the opposite default: NULL, or anything other than "Y", gives false.
			boolean publish = (publishYN != null && publishYN.equals("Y"));

			// A pair with no reference rows still gets a rate object with an empty points array,
			// and a pair with no override rows gets an empty override array.
			NewForwardRate refRate = refLoad.loadReference(ccyPair);
			ForwardOverride[] overrides = limitLoad.loadOverrides(ccyPair);

			return new ForwardConfig(ccyPair, refRate, tolerance, tickSize, displayDecs, spreadMult, limitDiv, tradeable, book, publish, overrides);
		}
		catch(SQLException ex)
		{
			throw new DBReadException(ex);
		}
		finally
		{
			// Runs on every exit path, including the early null return.
			close(resultSet);
		}
	}

	/**
	 * Load forward point configuration details.
	 */
	public synchronized ForwardConfig[] loadAll() throws DBConnectException, DBReadException, ParseException
	{
		ArrayList configs = new ArrayList();
		// Both maps are filled before the main query starts, and these calls sit outside the try.
		// A pair missing from them gets a null reference rate and null overrides below.
		Map refRates = refLoad.loadAllReference();
		Map overrides = limitLoad.loadAllOverrides();
		try
		{
			// Balanced by popStatus in the finally block, so the earlier status is restored even
			// when the read fails.
			Status.pushStatus();
			Status.set("loading ForwardConfig", 300L);
			execute(getForwardConfigBaseString, new String[0]);
			Status.set("processing ForwardConfig", 1000L);
			while(resultSet.next())
			{
				String ccyPair = resultSet.getString("CcyPair");
				double tolerance = resultSet.getDouble("MoveTolerance");
				double tickSize = resultSet.getDouble("FwdTickSize");
				int displayDecs = resultSet.getInt("FwdDecimals");
				String book = resultSet.getString("Book");
				double spreadMult = resultSet.getDouble("FwdSpreadMult");
				if(resultSet.wasNull())
					spreadMult = 1.0d;
				double limitDiv = resultSet.getDouble("FwdLimitDiv");
				if(resultSet.wasNull())
					limitDiv = 1.0d;
				String tradeableYN = resultSet.getString("FwdIsTradeableYN");
				boolean tradeable = (tradeableYN == null || tradeableYN.equals("Y"));
				String publishYN = resultSet.getString("PublishYN");
				boolean publish = (publishYN != null && publishYN.equals("Y"));

				NewForwardRate refRate = (NewForwardRate)refRates.get(ccyPair);
				ForwardOverride[] override = (ForwardOverride[])overrides.get(ccyPair);
				configs.add(new ForwardConfig(ccyPair, refRate,tolerance, 
				   tickSize, displayDecs, spreadMult, limitDiv, tradeable, book, publish, override));
			}
			// The array follows the database's row order, because this query has no order by.
			return (ForwardConfig[])configs.toArray(new ForwardConfig[configs.size()]);
		}
		catch(SQLException ex)
		{
			throw new DBReadException(ex);
		}
		finally
		{
			close();
			Status.popStatus();
		}
	}
}
