/*
 * Serves the FutureSource lookups over JDBC by appending equality filters to one base join of
 * futuresource and futuresourcemultiplier. Each public finder builds SQL and string parameters and
 * hands them to the private getFutureSources. That method runs executeQuery, maps each row with
 * readOneRow and then closes the result set, statement and connection together. Because
 * executeQuery returns an open ResultSet, the caller owns the connection until close(ResultSet).
 * Timestamps are read while holding a lock on a shared calendar, then shifted by a fixed offset
 * and stored as milliseconds.
 */
package com.db.reflex.database.load.dao;

import com.db.reflex.messages.config.FutureSource;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

/**
 * DAO for FutureSource config objects (JDBC implementation).
 */
public class FutureSourceDAOJDBC implements FutureSourceDAO {

    private static final Logger log = Utils.getLogger(FutureSourceDAOJDBC.class);
    
    // Timestamps are read using the London time zone.
    private static Calendar RMS_CALENDAR = new GregorianCalendar(TimeZone.getTimeZone("Europe/London"));
    // Offset (7 hours) subtracted from every timestamp read from RMS.
    private static final long TIME_DIFF_BETWEEN_LONDON_AND_RMS = 7 * 60 * 60 * 1000;
    
    /**
     * Column names qualified with the alias t, appended to QUERY to build extra WHERE conditions.
     */
    private static final String T_CCYPAIR = "t.ccypair";
    private static final String T_PRICE_SOURCE = "t.priceSource";
    private static final String T_TENOR = "t.tenor";
    private static final String T_INITIALIZED_YN = "t.initializedYN";
    
    /**
     * The inner join drops any source lacking a matching multiplier row; the query already ends in
     * a WHERE clause, so finders append " and ..." conditions, and valuedate comes back as
     * dd-MON-yyyy text.
     */
    protected static final String QUERY = 
                "select t.enteredby, t.activeYN, t.initializedYN, t.priceSource, t.adjustmententereddate,"
            + "t.adjustmententeredvalue, t.adjustmentrecalculateddate, t.ccypair, t.exchangeadjustment, "
            + "p.multiplier, t.tenor, to_char(t.valuedate, 'dd-MON-yyyy') valuedateAsString, t.fixedadjustment "
            + "from futuresource t, futuresourcemultiplier p "
            + "where t.ccypair=p.ccypair and t.pricesource=p.pricesource";

    private final DataSource dataSource;
    
    public FutureSourceDAOJDBC(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    /** {@inheritDoc} */
    public final FutureSource[] getAllFutureSources() throws DAOException {
        // Null params means no placeholders are bound.
        return getFutureSources(QUERY, null);
    }

    /** {@inheritDoc} */
    public final FutureSource getFutureSource(String ccyPair, String priceSource, String tenor) throws DAOException {
        // The three placeholders bind ccyPair, priceSource and tenor as 1, 2 and 3, matching the
        // array built next.
        String sql = QUERY + " and " + T_CCYPAIR + "=? and " + T_PRICE_SOURCE + "=? and " + T_TENOR + "=?";
        String[] params = new String[] {ccyPair, priceSource, tenor};
        FutureSource[] futureSources = getFutureSources(sql, params);
        // With several matches the first row is kept; QUERY has no ORDER BY, so which row comes
        // first is up to the database.
        if (futureSources.length > 0) {
            return futureSources[0];
        }
        // A miss is reported as an exception, never as null.
        throw new DAOException("No future source found for ccyPair=" + ccyPair + ", priceSource=" + priceSource + ", tenor=" + tenor);
    }

    public final FutureSource[] getFutureSources(String priceSource) throws DAOException {
        String sql;
        String[] params;
        sql = QUERY + " and " + T_PRICE_SOURCE + "=?";
        params = new String[] {priceSource};
        return getFutureSources(sql, params);
    }

    private FutureSource[] getFutureSources(String sql, String[] params) throws DAOException {
        ResultSet rs = null;
        try {
            rs = executeQuery(sql, params);
            List result = new ArrayList();
            while (rs.next()) {
                result.add(readOneRow(rs));
            }
            // No matching rows gives a zero-length array, not null.
            return (FutureSource[]) result.toArray(new FutureSource[result.size()]);
        } catch (SQLException e) {
            throw new DAOException(e);
        } finally {
            // Runs on every exit; a DAOException from readOneRow is not caught above, passes
            // through unwrapped, and the connection is still released here.
            close(rs);
        }
    }

    private ResultSet executeQuery(String sql, String[] params) throws DAOException {
        Connection connection = null;
        try {
            // Each call takes a new connection from the data source; getFutureSources closes it,
            // with its statement and result set, once the rows are read.
            connection = dataSource.getConnection();
            // If preparing, binding or executing fails, the catch closes the connection, since no
            // ResultSet reaches the caller to release it.
            PreparedStatement ps = connection.prepareStatement(sql);

            if (log.isDebugEnabled()) {
                log.debug("SQL=[" + sql + "]");
            }
            if (params != null) {
                for (int i = 0; i < params.length; i++) {
                    String param = params[i];
                    // JDBC placeholders are 1-based, so params[0] binds placeholder 1; the debug
                    // line logs the 0-based index.
                    ps.setString(i + 1, param);
                    if (log.isDebugEnabled()) {
                        log.debug("set [" + i + "]=[" + param + "]");
                    }
                }
            }
            // The result set is returned open; its statement and connection stay open until
            // close(ResultSet) runs.
            return ps.executeQuery();
        } catch (SQLException e) {
            close(connection);
            throw new DAOException(e);
        }
    }

    /**
     * Closes the result set, its statement and the connection that made it, which goes back to
     * the pool.
     */
    private void close(ResultSet rs) {
        if (rs != null) {
            try {
                // Statement and connection are fetched before rs.close(), because calls on a
                // closed result set throw SQLException.
                Statement statement = rs.getStatement();
                Connection connection = statement.getConnection();
                // Closed in reverse order of creation; if one close throws, the later ones are
                // skipped and only a warning is logged.
                rs.close();
                statement.close();
                connection.close();
            } catch (SQLException e) {
                log.warn("Failed to close the result set, its statement or its connection", e);
            }
        }
    }

    private void close(Connection connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                log.warn("Failed to close the connection", e);
            }
        }
    }
    
    private FutureSource readOneRow(ResultSet resultSet) throws DAOException {
        try {
            FutureSource fs = new FutureSource(resultSet.getString("enteredby"));
            // Only Y or y gives true; any other value gives false.
            fs.setActive(resultSet.getString("activeYN").equalsIgnoreCase("Y"));
            fs.setInitialized(resultSet.getString("initializedYN").equalsIgnoreCase("Y"));
            fs.setPriceSource(resultSet.getString("priceSource"));
            // The driver sets the shared calendar's fields while reading, so reads take turns on it.
            synchronized (RMS_CALENDAR) {
                Timestamp enteredDate = resultSet.getTimestamp("adjustmententereddate", RMS_CALENDAR);
                // A null timestamp becomes 0; otherwise the offset is subtracted, e.g. 36,000,000
                // ms read becomes 36,000,000 − 25,200,000 = 10,800,000.
                fs.setAdjustmentEnteredDate(enteredDate == null ? 0 : enteredDate.getTime() - TIME_DIFF_BETWEEN_LONDON_AND_RMS);
                // getDouble yields 0 for SQL NULL, so an empty value and a real zero look the
                // same.
                fs.setAdjustmentEnteredValue(resultSet.getDouble("adjustmentEnteredValue"));
                Timestamp recalculatedDate = resultSet.getTimestamp("adjustmentrecalculateddate", RMS_CALENDAR);
                fs.setAdjustmentRecalculatedDate(recalculatedDate == null ? 0 : recalculatedDate.getTime() - TIME_DIFF_BETWEEN_LONDON_AND_RMS);
            }
            fs.setCcyPair(resultSet.getString("ccypair"));
            fs.setExchangeAdjustment(resultSet.getDouble("exchangeadjustment"));
            fs.setMultiplier(resultSet.getDouble("multiplier"));
            fs.setTenor(resultSet.getString("tenor"));
            // Stored as the text the query formatted, not parsed into a date.
            fs.setValueDate(resultSet.getString("valuedateAsString"));
            fs.setFixedAdjustment(resultSet.getDouble("fixedadjustment"));
            
            return fs;
        } catch (SQLException e) {
            // A failed read of any column aborts the whole lookup through getFutureSources.
            throw new DAOException(e);
        }
    }
    
}
