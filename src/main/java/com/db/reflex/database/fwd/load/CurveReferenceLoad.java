/*
 * Reads reference rates from FwdCurveConfigReferenceRate into CurvePoint objects, each a rate
 * paired with a Tenor whose day count is 0. loadReference returns one currency's points in
 * tenor-date order. loadAllReference returns a map from currency to CurvePoint array for all
 * currencies. It builds the map by cutting the rows, ordered by currency and then date, into
 * groups whenever the currency changes. Dates leave the database as to_char text and are parsed by
 * a UK-locale, GMT formatter, so the two patterns must agree.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.load.DBBaseLoad;
import com.db.reflex.messages.fwdmessages.CurvePoint;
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
 * Loads points for the curve reference rates from the FwdCurveConfigReferenceRate table
 */
public class CurveReferenceLoad  extends DBBaseLoad{
	static Logger log = Utils.getLogger(CurveReferenceLoad.class);

	/**
	 * 1-based positions that must follow getAllPointBaseString's select list; here the tenor name
	 * comes before the date.
	 */
	protected static final int CCY = 1;
	protected static final int TENOR_NAME = 2;
	protected static final int TENOR_DATE = 3;
	protected static final int RATE = 4;

	protected static final String getAllPointBaseString = "Select ccy, tenorName, to_char(tenorDate, 'dd-mon-yyyy') tenorDateS, Rate from FwdCurveConfigReferenceRate";
	protected static final String getCcyPointsString = getAllPointBaseString+"\nwhere ccy=?\norder by tenorDate";
	protected static final String getAllPointsString = getAllPointBaseString+"\norder by ccy,tenorDate";
		
	private DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);

	public CurveReferenceLoad(DBConnection conn) throws DBConnectException {
		super(conn);
		// GMT makes each parsed Date midnight GMT of the stored day, independent of the JVM
		// default zone.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	/**
	 * Load reference rates for the specified currency only
	 * @param ccy String
	 * @return CurvePoint[]
	 * @throws DBConnectException
	 * @throws DBReadException
	 * @throws ParseException
	 */
	public CurvePoint[] loadReference(String ccy) throws DBConnectException, DBReadException, ParseException {

		ArrayList result = new ArrayList();
		try {
			
			execute(getCcyPointsString, new String[] {ccy});
			
			ResultSet r = resultSet;
			while (r.next()) {
				String tenorName = r.getString(TENOR_NAME);
				String dateText = r.getString(TENOR_DATE);
				// Date text that does not fit dd-MMM-yyyy throws ParseException out of this method
				// unwrapped.
				Date d = df.parse(dateText);
				double midRate = r.getDouble(RATE);
				// Reference rows store no day count, so the Tenor gets 0.
				Tenor t = new Tenor(d, 0, tenorName);
				CurvePoint c = new CurvePoint(t, midRate);
				result.add(c);
			}
			
		} catch (SQLException ex) {
			throw new DBReadException(ex);
		} finally {
			close(resultSet);
		}
			
		return ((CurvePoint[])result.toArray(new CurvePoint[result.size()]));
	}
	
	/**
	 * Runs the query for the reference points of all currencies
	 * @return ResultSet
	 * @throws DBConnectException
	 * @throws SQLException
	 */
	protected ResultSet getAllPointsData() throws DBConnectException, SQLException {
		// execute leaves its result in the inherited resultSet field, which is read under the same
		// connection lock so no other query on that connection can come in between.
		synchronized (conn) {
			execute(getAllPointsString, new String[] {});
			return resultSet;
		}

	}
	
	public Map loadAllReference() throws DBConnectException, DBReadException {
		Map result = new HashMap();
		String ccy = null;
		ResultSet r = null;
		try {
			// Paired with popStatus in finally, so the push is undone even when reading fails.
			Status.pushStatus();
			Status.set("loading CurvePoints", 500);
			r = getAllPointsData();
			ArrayList curvePoints = new ArrayList();
			while (r.next()) {
				String ccyTemp = r.getString(CCY);
				// Relies on the order by ccy. Example: rows EUR, EUR, JPY store EUR's two points
				// when the JPY row arrives, then clear the list for JPY.
				if (ccy != null && !ccy.equals(ccyTemp)) {
					// toArray copies the list, so the clear that follows leaves the stored array
					// intact.
					result.put(ccy, curvePoints.toArray(new CurvePoint[curvePoints.size()]));
					curvePoints.clear();
				}
				ccy = ccyTemp;
				String tenorName = r.getString(TENOR_NAME);
				String dateText = r.getString(TENOR_DATE);
				Date d = df.parse(dateText);
				double rate = r.getDouble(RATE);
				Tenor t = new Tenor(d, 0, tenorName);
				CurvePoint f = new CurvePoint(t, rate);
				curvePoints.add(f);
			}
			// Stores the last group. If the query returned no rows, ccy is null and the map gets
			// one null key holding an empty array.
			result.put(ccy, curvePoints.toArray(new CurvePoint[curvePoints.size()]));
			curvePoints.clear();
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
