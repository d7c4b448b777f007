/*
 * Reads futures price-source configuration by joining futuresource with futuresourcemultiplier on
 * ccy pair and price source. loadFutureSource fetches the one row for a pair, source and tenor,
 * and loadAll fetches every joined row. Both run through DBBaseLoad.execute and read the inherited
 * resultSet through readOneRow, which must only be called while the cursor sits on a row. Both
 * close in finally. Timestamps are read as London time and shifted by a fixed offset, and a NULL
 * timestamp becomes 0.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.messages.config.FutureSource;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Loads future sources from the database.
 */
public class FutureSourceLoad extends DBBaseLoad
{
    /**
     * One static calendar is shared by every loader. JDBC uses it to interpret stored timestamps
     * as London local time.
     */
    protected static Calendar rmsCalendar = new GregorianCalendar(TimeZone.getTimeZone("Europe/London"));
    /**
     * Because the offset is zero, the subtraction in readOneRow leaves the millis unchanged: 1000
     * - 0 = 1000.
     */
    protected static final long TIME_DIFF_BETWEEN_LONDON_AND_RMS = 0L;

    /**
     * The inner join drops a future source that has no matching multiplier row. The database
     * formats the value date as dd-MON-yyyy text.
     */
    protected static final String getAllFutureSourcesQuery =
                        "select t.enteredby, t.activeYN, t.initializedYN, t.priceSource, t.adjustmententereddate," +
                        "t.adjustmententeredvalue, t.adjustmentrecalculateddate, t.ccypair, t.exchangeadjustment, " +
                        "p.multiplier, t.tenor, to_char(t.valuedate, 'dd-MON-yyyy') valuedateAsString, " +
                        "t.fixedadjustment from futuresource t, futuresourcemultiplier p where " +
                        "t.ccypair=p.ccypair and t.pricesource=p.pricesource";

    /**
     * Its three placeholders take ccy pair, price source and tenor, in that order.
     */
    protected static final String getFutureSourceByCcyPairAndPriceSourceQuery =
                    "select t.enteredby, t.activeYN, t.initializedYN, t.priceSource, t.adjustmententereddate," +
                    "t.adjustmententeredvalue, t.adjustmentrecalculateddate, t.ccypair, t.exchangeadjustment, " +
                    "p.multiplier, t.tenor, to_char(t.valuedate, 'dd-MON-yyyy') valuedateAsString, " +
                    "t.fixedadjustment from futuresource t, futuresourcemultiplier p where " +
                    "t.ccypair=p.ccypair and t.pricesource=p.pricesource and t.ccypair=? and t.pricesource=?" +
                    " and t.tenor=?";

	public FutureSourceLoad(DBConnection conn) throws DBConnectException {
		super(conn);
	}

    /**
     * Loads the future source for the given ccy pair, price source and tenor.
     * Throws a DBReadException if no matching row exists.
     */
    public FutureSource loadFutureSource(String ccyPair, String priceSource, String tenor) throws DBConnectException, DBReadException
    {
    	try {
    		// The argument order must match the placeholder order in the query.
    		execute(getFutureSourceByCcyPairAndPriceSourceQuery, new String[]{ccyPair, priceSource, tenor});
    		// next() moves to the first row. If several rows match, only that first one is read.
    		if (!resultSet.next()) {
    			throw new DBReadException("no future source found for ccyPair="+ccyPair+", priceSource="+priceSource+", tenor="+tenor);
    		}

    		// The FutureSource is built before the finally block closes the cursor.
    		return readOneRow();
    	} catch (SQLException e) {
    		throw new DBReadException(e);
    	} finally {
    		close();
    	}
    }

    private FutureSource readOneRow() throws SQLException {
    	FutureSource fs = new FutureSource(resultSet.getString("enteredby"));
    	fs.setActive(resultSet.getString("activeYN").equalsIgnoreCase("Y"));
    	fs.setInitialized(resultSet.getString("initializedYN").equalsIgnoreCase("Y"));
    	fs.setPriceSource(resultSet.getString("priceSource"));
    	// timestamps are read in the London calendar and shifted by the configured time difference
    	Timestamp enteredDate = resultSet.getTimestamp("adjustmententereddate", rmsCalendar);
    	// A NULL timestamp is stored as 0 rather than left unset.
    	fs.setAdjustmentEnteredDate(enteredDate == null ? 0 : enteredDate.getTime()-TIME_DIFF_BETWEEN_LONDON_AND_RMS);
    	fs.setAdjustmentEnteredValue(resultSet.getDouble("adjustmentEnteredValue"));
    	Timestamp recalculatedDate = resultSet.getTimestamp("adjustmentrecalculateddate", rmsCalendar);
    	fs.setAdjustmentRecalculatedDate(recalculatedDate == null ? 0 : recalculatedDate.getTime()-TIME_DIFF_BETWEEN_LONDON_AND_RMS);
    	fs.setCcyPair(resultSet.getString("ccypair"));
    	fs.setExchangeAdjustment(resultSet.getDouble("exchangeadjustment"));
    	fs.setMultiplier(resultSet.getDouble("multiplier"));
    	fs.setTenor(resultSet.getString("tenor"));
    	// The value date is kept as the text produced by to_char, not parsed.
    	fs.setValueDate(resultSet.getString("valuedateAsString"));
    	fs.setFixedAdjustment(resultSet.getDouble("fixedadjustment"));
    	
    	return fs;
    }
    
    /**
     * Loads future sources for every ccyPair+priceSource combination present in FuturesSource table.
     */
	public FutureSource[] loadAll() throws DBConnectException, DBReadException {
		// The set drops rows whose FutureSource objects are equal under their equals method.
		Set result = new HashSet();
		try {
			execute(getAllFutureSourcesQuery, new String[0]);

			while (resultSet.next()) {
				result.add(readOneRow());
			}
		}
		catch(SQLException ex) {
			throw new DBReadException(ex);
		}
		finally {
			close();
		}

		// The array order follows HashSet iteration, not the query's row order.
		return (FutureSource[])result.toArray(new FutureSource[result.size()]);
	}
}
