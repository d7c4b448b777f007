/*
 * Builds CurveConfig objects from FwdCurveConfig rows, outer-joined to the current ('Y')
 * FwdCurveConfigMults row. It adds each currency's configured points and reference rates, read by
 * a CurveConfigPointLoad and a CurveReferenceLoad that share this connection. getCurveConfig does
 * this for one currency, running two extra per-currency queries. loadAll first loads all points
 * and references into maps keyed by currency, then matches them to each config row. Both methods
 * are synchronized on this loader because they share the inherited resultSet.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.load.DBBaseLoad;
import com.db.reflex.messages.fwdmessages.ConfigPoint;
import com.db.reflex.messages.fwdmessages.CurveConfig;
import com.db.reflex.messages.fwdmessages.CurvePoint;
import com.db.reflex.reflexIIutils.Status;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

public class CurveConfigLoad extends DBBaseLoad {

	/**
	 * The (+) outer join keeps currencies that have no current multiplier row; their
	 * SpreadMultiplier and LimitDivisor then come back null.
	 */
	protected static final String getCurveConfigBaseString = "select a.Ccy,Source,Basis, SpreadMultiplier, LimitDivisor, MoveTolerance from FwdCurveConfig a, FwdCurveConfigMults b where a.ccy=b.ccy(+) and b.currentYN(+)='Y'";
	/**
	 * The base query already ends in a where clause, so the currency filter is joined with and.
	 */
	protected static final String getCcyCurveConfigString = getCurveConfigBaseString+"\nand a.ccy=?";

	protected CurveConfigPointLoad pointLoad;
	protected CurveReferenceLoad refLoad;
	
	public CurveConfigLoad(DBConnection conn) throws DBConnectException {
		super(conn);
		pointLoad = new CurveConfigPointLoad(conn);
		refLoad = new CurveReferenceLoad(conn);
	}
	
	public synchronized CurveConfig getCurveConfig(String ccy) throws DBConnectException, DBReadException, ParseException {
		try {
			execute(getCcyCurveConfigString, new String[] {ccy});
			// Only the first matching row is used; an unknown currency gives null rather than an
			// exception.
			if (!resultSet.next()) {
				return null;
			}
			String source = resultSet.getString("Source");
			int basis = resultSet.getInt("Basis");
			double spreadMult = resultSet.getDouble("SpreadMultiplier");
			// wasNull reports on the getDouble just before it, so it must follow directly. A null
			// multiplier becomes 1.0.
			if (resultSet.wasNull()) {
				spreadMult = 1.0;
			}
			double limitDiv = resultSet.getDouble("LimitDivisor");
			if (resultSet.wasNull()) {
				limitDiv = 1.0;
			}
			// MoveTolerance has no null check, so SQL NULL reads as 0.0.
			double moveTolerance = resultSet.getDouble("MoveTolerance");

			// Each sub-loader runs its own query for this currency; a bad date in either one
			// surfaces as ParseException.
			ConfigPoint[] points = pointLoad.loadPoints(ccy);
			CurvePoint[] ref = refLoad.loadReference(ccy);
			
			return new CurveConfig(ccy, basis, source, spreadMult, limitDiv, moveTolerance, points, ref);
		
		} catch (SQLException ex) {
			throw new DBReadException(ex);
		} finally {
			// Runs on every path, including the early null return.
			close(resultSet);
		}
	}
	
	public synchronized CurveConfig[] loadAll() throws DBConnectException, DBReadException, ParseException {
		ArrayList configs = new ArrayList();
		// Loaded before this loader's own query. A currency missing from either map gets a null
		// array in its CurveConfig, because Map.get returns null.
		Map pointsData = pointLoad.loadAllPoints();
		Map refData = refLoad.loadAllReference();
		try {
			Status.pushStatus();
			Status.set("loading CurveConfig", 300);
			execute(getCurveConfigBaseString, new String[] {});
			Status.set("processing CurveConfig", 1000);
			while (resultSet.next()) {
				String ccy = resultSet.getString("Ccy");
				String source = resultSet.getString("Source");
				int basis = resultSet.getInt("Basis");
				double spreadMult = resultSet.getDouble("SpreadMultiplier");
				if (resultSet.wasNull()) {
					spreadMult = 1.0;
				}
				double limitDiv = resultSet.getDouble("LimitDivisor");
				if (resultSet.wasNull()) {
					limitDiv = 1.0;
				}
				double moveTolerance = resultSet.getDouble("MoveTolerance");

				ConfigPoint[] points = (ConfigPoint[])pointsData.get(ccy);
				CurvePoint[] refs = (CurvePoint[])refData.get(ccy);
				
				configs.add(new CurveConfig(ccy, basis, source, spreadMult, limitDiv, moveTolerance, points, refs));
			}
			return ((CurveConfig[])configs.toArray(new CurveConfig[configs.size()]));
		} catch (SQLException ex) {
			throw new DBReadException(ex);
		} finally {
			close();
			// Matches the pushStatus at the start of the try.
			Status.popStatus();
		}
	}
}
