/*
 * Reads configured curve points from FwdCurveConfigPoint into ConfigPoint objects. Each
 * ConfigPoint holds a Tenor (date, day count, name), an enabled flag, a spread and a trade limit.
 * loadPoints reads one currency's points in date order. loadAllPoints reads all currencies,
 * ordered by currency and then date, and returns a map from currency to ConfigPoint array. Dates
 * travel as text: the query formats them with to_char and the df field parses them back, so the
 * two patterns must stay in step.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.load.DBBaseLoad;
import com.db.reflex.messages.fwdmessages.ConfigPoint;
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

public class CurveConfigPointLoad extends DBBaseLoad {
	static Logger log = Utils.getLogger(CurveConfigPointLoad.class);
	
	/**
	 * 1-based column positions; they must follow the order of the select list in
	 * getAllPointBaseString.
	 */
	protected static final int CCY = 1;
	protected static final int TENOR_DATE = 2;
	protected static final int TENOR_NAME = 3;
	protected static final int TENOR_DAY_COUNT = 4;
	protected static final int ENABLEDYN = 5;
	protected static final int SPREAD = 6;
	protected static final int TRADE_LIMIT = 7;
	
	protected static final String getAllPointBaseString = "Select ccy,to_char(tenorDate, 'dd-mon-yyyy') tenorDateS, tenorName, tenorDayCount, enabledYN," +
						"spread, tradeLimit from FwdCurveConfigPoint";
	protected static final String getCcyPointsString = getAllPointBaseString+"\nwhere ccy=?\norder by tenorDate";
	protected static final String getAllPointsString = getAllPointBaseString+"\norder by ccy,tenorDate";

	
	/**
	 * Locale.UK fixes English month abbreviations for the month text produced by to_char's mon.
	 */
	DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);

	public CurveConfigPointLoad(DBConnection conn) throws DBConnectException {
		super(conn);
		// GMT makes each parsed Date midnight GMT of the stored day, whatever the JVM default zone
		// is.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * A bad date text escapes as a raw ParseException here, while loadAllPoints wraps it in
	 * DBReadException.
	 */
	public ConfigPoint[] loadPoints(String ccy) throws DBConnectException, DBReadException, ParseException {

		ArrayList result = new ArrayList();
		try {
			
			execute(getCcyPointsString, new String[] {ccy});
			
			ResultSet r = resultSet;
			while (r.next()) {
				String dateText = r.getString(TENOR_DATE);
				Date d = df.parse(dateText);
				String tenorName = r.getString(TENOR_NAME);
				int tenorDayCount = r.getInt(TENOR_DAY_COUNT);
				// "Y" or "y" counts as enabled, as in loadAllPoints.
				boolean enabled = r.getString(ENABLEDYN).equalsIgnoreCase("Y");
				double spread = r.getDouble(SPREAD);
				double limit = r.getDouble(TRADE_LIMIT);
				Tenor t = new Tenor(d, tenorDayCount, tenorName);
				ConfigPoint c = new ConfigPoint(t, enabled, spread, limit);
				result.add(c);
			}
			
		} catch (SQLException ex) {
			throw new DBReadException(ex);
		} finally {
			close(resultSet);
		}
			
		return ((ConfigPoint[])result.toArray(new ConfigPoint[result.size()]));
	}
	
	/**
	 * Runs the query for the points of all currencies
	 * @return ResultSet
	 * @throws DBConnectException
	 * @throws SQLException
	 */
	protected ResultSet getAllPointsData() throws DBConnectException, SQLException {
		// execute leaves its result in the inherited resultSet field, which is read under the same
		// lock so other use of the shared connection cannot come in between.
		synchronized (conn) {
			execute(getAllPointsString, new String[] {});
			return resultSet;
		}

	}
	
	public Map loadAllPoints() throws DBConnectException, DBReadException {
		Map result = new HashMap();

		String ccy = null;
		ResultSet r = null;
		try {
			// Paired with popStatus in finally, so the push is undone even when reading fails.
			Status.pushStatus();
			Status.set("loading CurvePoints", 500);
			r = getAllPointsData();
			ArrayList configPoints = new ArrayList();
			while (r.next()) {
				String ccyTemp = r.getString(CCY);
				// Groups are cut when the currency changes, which depends on the order by ccy.
				// Example: rows GBP, GBP, USD store a two-point GBP array when the USD row
				// arrives. The list is then cleared and reused for USD.
				if (ccy != null && !ccy.equals(ccyTemp)) {
					// toArray copies the list, so clearing it afterwards leaves the stored array
					// intact.
					ConfigPoint[] points = (ConfigPoint[])configPoints.toArray(new ConfigPoint[configPoints.size()]);
					result.put(ccy, points);
					configPoints.clear();
				}
				ccy = ccyTemp;

				String tenorDate = r.getString(TENOR_DATE);
				String tenorName = r.getString(TENOR_NAME);
				int tenorDayCount = r.getInt(TENOR_DAY_COUNT);
				boolean enabled = r.getString(ENABLEDYN).equalsIgnoreCase("Y");
				double spread = r.getDouble(SPREAD);
				double tradeLimit = r.getDouble(TRADE_LIMIT);
				Tenor t = new Tenor(df.parse(tenorDate), tenorDayCount, tenorName);
				ConfigPoint p = new ConfigPoint(t, enabled, spread, tradeLimit);
				configPoints.add(p);
			}
			ConfigPoint[] points = (ConfigPoint[])configPoints.toArray(new ConfigPoint[configPoints.size()]);
			// Stores the last group. With no rows, ccy is null, so the map holds one null key
			// mapped to an empty array.
			result.put(ccy, points);
			configPoints.clear();
		} catch (SQLException e) {
			throw new DBReadException(e);
		} catch (ParseException e) {
			throw new DBReadException(e);
		} finally {
			if (r != null) {
				close(r);
			}
			Status.popStatus();
		}
		return (result);
	}
	
	
}
