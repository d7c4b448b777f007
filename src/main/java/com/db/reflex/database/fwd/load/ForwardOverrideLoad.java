/*
 * Reads per-tenor overrides from FwdPointOverride, each holding a tenor name and date with an
 * optional limit, spread and tradeable flag, and returns them as ForwardOverride arrays.
 * loadOverrides fetches one pair. loadAllOverrides reads the table sorted by pair and date and
 * groups the rows into a map from pair to array. NULL columns are kept as null wrappers rather
 * than defaults, so a reader can tell an absent value from zero or false.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.load.DBBaseLoad;
import com.db.reflex.messages.fwdmessages.ForwardOverride;
import com.db.reflex.messages.fwdmessages.Tenor;
import com.db.reflex.reflexIIutils.Status;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Loads price overrides/spreads from FwdPointOverride.
 */
public class ForwardOverrideLoad extends DBBaseLoad
{
	static Logger log = Utils.getLogger(ForwardOverrideLoad.class);

	/**
	 * Column positions matching the order of every select list below.
	 */
	protected static final int CCYPAIR=1,TENOR_NAME=2,TENOR_DATE=3,LIMIT=4,SPREAD=5,TRADEBLEYN=6;

	// String to get all limit/spreads
	protected static final String getAllLimitBaseString = "Select ccyPair, tenorName," +
		" to_char(tenorDate, 'dd-mon-yyyy') tenorDateS, limit, spread, tradeableYN from FwdPointOverride";
	// String to get ccy pair points limit/spreads
	protected static final String getCcyPointsLimitString = "Select ccyPair, tenorName," +
		" to_char(tenorDate, 'dd-mon-yyyy') tenorDateS, limit, spread, tradeableYN from FwdPointOverride\n"+
		"where ccyPair=?\norder by tenorDate";

	// String to get all limit/spreads order by ccypair then tenor date.
	protected static final String getAllPointsLimitString = "Select ccyPair, tenorName,"+
		" to_char(tenorDate, 'dd-mon-yyyy') tenorDateS, limit, spread, tradeableYN from FwdPointOverride\n"+
		"order by ccyPair, tenorDate";

	DateFormat df;

	/**
	 * Create instance of ForwardOverrideLoad
	 */
	public ForwardOverrideLoad(DBConnection conn) throws DBConnectException
	{
		super(conn);
		this.df = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);
		// Parses the day, English month abbreviation and year text that to_char produces in the
		// queries, giving midnight GMT.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Load all overrides from FwdPointOverride table for ccy pair.
	 */
	public ForwardOverride[] loadOverrides(String ccyPair) throws DBConnectException,DBReadException,ParseException
	{
		ArrayList result = new ArrayList();
		try
		{
			// Rows are ordered by tenor date, so the returned array is in ascending date order.
			execute(getCcyPointsLimitString, new String[]{ccyPair});
			ResultSet r = resultSet;
			while(r.next())
			{
				String name = r.getString(TENOR_NAME);
				String dateText = r.getString(TENOR_DATE);
				Date d = df.parse(dateText);
				Double limit = null;
				// getDouble gives 0 for NULL, so wasNull straight after the read decides the
				// result: a stored 0 yields Double 0.0, while NULL yields null.
				double limitVal = r.getDouble(LIMIT);
				if(!r.wasNull())
					limit = new Double(limitVal);

				Double spread = null;
				double spreadVal = r.getDouble(SPREAD);
				if(!r.wasNull())
					spread = new Double(spreadVal);

				Boolean tradeable = null;
				String tradeableVal = r.getString(TRADEBLEYN);
				// A NULL flag stays null. Otherwise "Y" in either case gives TRUE and any other
				// text gives FALSE, unlike the case-sensitive check in ForwardConfigLoad.
				if(!r.wasNull())
					tradeable = new Boolean(tradeableVal.equalsIgnoreCase("Y"));

				// Unlike the reference loader, the tenor keeps the row's name as well as its date.
				Tenor t = new Tenor(d, 0, name);
				ForwardOverride o = new ForwardOverride(t, limit, spread, tradeable);
				result.add(o);
			}
		}
		catch(SQLException ex)
		{
			throw new DBReadException(ex);
		}
		finally
		{
			close(resultSet);
		}

		// A pair with no rows gets an empty array, not null.
		return (ForwardOverride[])result.toArray(
			new ForwardOverride[result.size()]);
	}

	protected ResultSet getAllLimitsData() throws DBConnectException, SQLException
	{
		// The connection lock covers only running the query and taking the shared resultSet; the
		// rows are iterated later, without the lock.
		synchronized(conn)
		{
			execute(getAllPointsLimitString, new String[0]);
			return resultSet;
		}
	}

	/**
	 * Load all the point overrides/spreads from the database.
	 */
	public Map loadAllOverrides() throws DBConnectException, DBReadException
	{
		String ccyPair = null;
		Map result = new HashMap();
		ResultSet r = null;

		try
		{
			Status.pushStatus();
			Status.set("loading ForwardPointLimits", 500L);
			r = getAllLimitsData();

			ArrayList forwardOverrides = new ArrayList();
			while(r.next())
			{
				String ccyPairTemp = r.getString(CCYPAIR);
				// Rows are sorted by pair, so a change of pair means the previous pair's overrides
				// are complete, and they are stored before this row is added. For example, rows A,
				// B, B store A with one override here and B after the loop.
				if(ccyPair!=null && !ccyPair.equals(ccyPairTemp))
				{
					ForwardOverride[] limits = (ForwardOverride[])forwardOverrides.toArray(
						new ForwardOverride[forwardOverrides.size()]);
					result.put(ccyPair, limits);
					forwardOverrides.clear();
				}
				ccyPair = ccyPairTemp;

				String name = r.getString(TENOR_NAME);
				String dateText = r.getString(TENOR_DATE);
				Date d = df.parse(dateText);

				Double limit = null;
				double limitVal = r.getDouble(LIMIT);
				if(!r.wasNull())
					limit = new Double(limitVal);

				Double spread = null;
				double spreadVal = r.getDouble(SPREAD);
				if(!r.wasNull())
					spread = new Double(spreadVal);

				Boolean tradeable = null;
				String tradeableVal = r.getString(TRADEBLEYN);
				if(!r.wasNull())
					tradeable = new Boolean(tradeableVal.equalsIgnoreCase("Y"));
				Tenor t = new Tenor(d, 0, name);
				ForwardOverride o = new ForwardOverride(t, limit, spread, tradeable);
				forwardOverrides.add(o);
			}
			// Stores the last pair. With no rows at all, ccyPair is still null, so the map gets a
			// null key with an empty array.
			ForwardOverride[] limits = (ForwardOverride[])forwardOverrides.toArray(
				new ForwardOverride[forwardOverrides.size()]);
			result.put(ccyPair, limits);
			forwardOverrides.clear();
		}
		catch(SQLException e)
		{
			throw new DBReadException(e);
		}
		catch(ParseException e)
		{
			// Date text that fails to parse is wrapped here, whereas loadOverrides lets
			// ParseException through to its caller.
			throw new DBReadException(e);
		}
		finally
		{
			// r is null when the query itself failed.
			if(r!=null)
				close(r);
			Status.popStatus();
		}
		return result;
	}

}
