/*
 * Writes future-source records and their exchange adjustments through five stored procedures in
 * pkg_spotadmin: save, insert, enter adjustment, update adjustment and republish. Each public
 * method locks conn and calls a private attempt method. On SQLException it asks conn to reconnect
 * and tries once more, while a failure text returned by the procedure becomes DBWriteException and
 * is not retried. Attempt methods prepare and cache their statement on first use and register the
 * result as out parameter 1. They then bind the user and the FutureSource fields, execute, and
 * read the result. onReconnect nulls the cached statements so they are prepared again on the new
 * connection.
 */
package com.db.reflex.database.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.FutureSourceLoad;
import com.db.reflex.messages.config.FutureSource;
import com.db.reflex.reflexIIutils.ReflexContext;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.log4j.Logger;

/**
 * conn, the context accessors and the rmsCalendar used for timestamps are not declared here and
 * come through the FutureSourceLoad superclass chain.
 */
public class FutureSourceStore extends FutureSourceLoad {

    private static final Logger log = Utils.getLogger(FutureSourceStore.class);

    /**
     * The ? markers are numbered in order, so p_Result is 1 and p_AdjustmentRecalculatedDate is
     * 11. These indices must match the setters in saveFutureSourceAttempt.
     */
    protected static final String saveFutureSourceString = "{ call pkg_spotadmin.SaveFutureSource(p_Result =>?,\n" +
            "p_User =>?,\n" +
            "p_CcyPair =>?,\n" +
            "p_ValueDate =>?,\n" +
            "p_PriceSource =>?,\n" +
            "p_Tenor =>?,\n" +
            "p_ExchangeAdjustment =>?,\n" +
            "p_ActiveYN =>?,\n" +
            "p_AdjustmentEnteredDate =>?,\n" +
            "p_AdjustmentEnteredValue =>?,\n" +
            "p_AdjustmentRecalculatedDate =>?)}";

    /**
     * Six markers: result, user, pair, value date, price source and tenor, bound as 1 to 6 in
     * insertFutureSourceAttempt.
     */
    protected static final String insertFutureSourceString = "{ call pkg_spotadmin.InsertFutureSource(p_Result =>?,\n" +
            "p_User =>?,\n" +
            "p_CcyPair =>?,\n" +
            "p_ValueDate =>?,\n" +
            "p_PriceSource =>?,\n" +
            "p_Tenor =>?)}";

    /**
     * Nine markers: result, user, pair, source, tenor, two Y/N flags and two doubles, bound as
     * indices 1 to 9 in enterAdjustmentAttempt.
     */
    protected static final String enterAdjustmentString = "{ call pkg_spotadmin.EnterAdjustment(p_Result =>?,\n" +
            "p_User =>?,\n" +
            "p_CcyPair =>?,\n" +
            "p_PriceSource =>?,\n" +
            "p_Tenor =>?,\n" +
            "p_ActiveYN =>?,\n" +
            "p_InitializedYN =>?,\n" +
            "p_EnteredAdjustment =>?,\n" +
            "p_FixedAdjustment =>?\n)}";

    /**
     * Seven markers, ending with p_ExchangeAdjustment at index 7 as a double, bound in
     * updateAdjustmentAttempt.
     */
    protected static final String updateAdjustmentString = "{ call pkg_spotadmin.UpdateAdjustment(p_Result =>?,\n" +
            "p_User =>?,\n" +
            "p_CcyPair =>?,\n" +
            "p_PriceSource =>?,\n" +
            "p_Tenor =>?,\n" +
            "p_ActiveYN =>?,\n" +
            "p_ExchangeAdjustment =>?)}";

    /**
     * This call has no p_User, so the pair is index 2 rather than 3 as in the other calls, and
     * tenor is 4.
     */
    protected static final String republishFutureSourceString = "{ call pkg_spotadmin.RepublishFutureSource(p_Result =>?,\n" +
            "p_CcyPair =>?,\n" +
            "p_PriceSource =>?,\n" +
            "p_Tenor=>?)}";

    /**
     * There is one cached statement per procedure, each null until first prepared and prepared
     * again after a reconnect clears it.
     */
    protected CallableStatement insertFutureSourceStmt;
    protected CallableStatement saveFutureSourceStmt;
    protected CallableStatement enterAdjustmentStmt;
    protected CallableStatement updateAdjustmentStmt;
    protected CallableStatement setPriceSourceActiveStmt;
    protected CallableStatement republishFutureSourceStmt;


    /**
     * The context supplies the application user that is bound as p_User in every attempt except
     * republish.
     */
    public FutureSourceStore(DBConnection conn, ReflexContext ctx) throws DBConnectException {
        super(conn);
        setContext(ctx);
    }

    /**
     * Every public method follows the same pattern: one attempt, then on SQLException a reconnect
     * and a single retry. If the reconnect fails the first SQLException becomes
     * DBConnectException, as does a second SQLException.
     */
    public void updateExchangeAdjustment(FutureSource futureSource) throws DBWriteException, DBConnectException {
        // Holding the lock on conn through both tries keeps another thread from rebinding the
        // shared cached statement between setting parameters and reading the result.
        synchronized (conn) {
            try {
                updateAdjustmentAttempt(futureSource);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                        updateAdjustmentAttempt(futureSource);
                    else throw new DBConnectException(e);
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    /**
     * Same pattern, but the call sends no user, only the pair, price source and tenor of the
     * record.
     */
    public void republishFutureSource(FutureSource futureSource) throws DBWriteException, DBConnectException {
        synchronized (conn) {
            try {
                republishFutureSourceAttempt(futureSource);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                        republishFutureSourceAttempt(futureSource);
                    else throw new DBConnectException(e);
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    /**
     * Unlike updateExchangeAdjustment, this sends the entered adjustment value and the fixed
     * adjustment together with the active and initialized flags.
     */
    public void enterExchangeAdjustment(FutureSource futureSource) throws DBWriteException, DBConnectException {
        synchronized (conn) {
            try {
                enterAdjustmentAttempt(futureSource);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                        enterAdjustmentAttempt(futureSource);
                    else throw new DBConnectException(e);
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }


    /**
     * Only the key fields and the value date are sent; no adjustments or flags are passed.
     */
    public void insertFutureSource(FutureSource futureSource) throws DBWriteException, DBConnectException {
        synchronized (conn) {
            try {
                insertFutureSourceAttempt(futureSource);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                        insertFutureSourceAttempt(futureSource);
                    else throw new DBConnectException(e);
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void enterAdjustmentAttempt(FutureSource futureSource) throws DBWriteException, DBConnectException, SQLException {
        // Prepared on first use. The out-parameter registration stays with the statement, so later
        // calls rebind only the in parameters.
        if (null == enterAdjustmentStmt) {
            enterAdjustmentStmt = conn.getConnection().prepareCall(enterAdjustmentString);
            enterAdjustmentStmt.registerOutParameter(1, Types.VARCHAR);
        }
        enterAdjustmentStmt.setString(2, getContext().getApplicationUser());
        enterAdjustmentStmt.setString(3, futureSource.getCcyPair());
        enterAdjustmentStmt.setString(4, futureSource.getPriceSource());
        enterAdjustmentStmt.setString(5, futureSource.getTenor());
        // Booleans are sent as the strings Y and N. For example, isActive true gives Y and
        // isInitialized false gives N.
        enterAdjustmentStmt.setString(6, futureSource.isActive() ? "Y" : "N");
        enterAdjustmentStmt.setString(7, futureSource.isInitialized() ? "Y" : "N");
        enterAdjustmentStmt.setDouble(8, futureSource.getAdjustmentEnteredValue());
        enterAdjustmentStmt.setDouble(9, futureSource.getFixedAdjustment());

        enterAdjustmentStmt.execute();

        String result = enterAdjustmentStmt.getString(1);
        // A non-null result is the procedure's error text and becomes DBWriteException; null means
        // success.
        if (result != null) throw new DBWriteException(result);
    }

    private void insertFutureSourceAttempt(FutureSource futureSource) throws DBWriteException, DBConnectException, SQLException {
        if (null == insertFutureSourceStmt) {
            insertFutureSourceStmt = conn.getConnection().prepareCall(insertFutureSourceString);
            insertFutureSourceStmt.registerOutParameter(1, Types.VARCHAR);
        }
        insertFutureSourceStmt.setString(2, getContext().getApplicationUser());
        insertFutureSourceStmt.setString(3, futureSource.getCcyPair());
        // The value date is passed on as the string FutureSource holds, with no conversion here.
        insertFutureSourceStmt.setString(4, futureSource.getValueDate());
        insertFutureSourceStmt.setString(5, futureSource.getPriceSource());
        insertFutureSourceStmt.setString(6, futureSource.getTenor());

        insertFutureSourceStmt.execute();

        String result = insertFutureSourceStmt.getString(1);
        if (result != null) throw new DBWriteException(result);
    }

    private void updateAdjustmentAttempt(FutureSource futureSource) throws DBWriteException, DBConnectException, SQLException {
        if (null == updateAdjustmentStmt) {
            updateAdjustmentStmt = conn.getConnection().prepareCall(updateAdjustmentString);
            updateAdjustmentStmt.registerOutParameter(1, Types.VARCHAR);
        }
        updateAdjustmentStmt.setString(2, getContext().getApplicationUser());
        updateAdjustmentStmt.setString(3, futureSource.getCcyPair());
        updateAdjustmentStmt.setString(4, futureSource.getPriceSource());
        updateAdjustmentStmt.setString(5, futureSource.getTenor());
        updateAdjustmentStmt.setString(6, futureSource.isActive() ? "Y" : "N");
        // Sends getExchangeAdjustment, the same field that saveFutureSource writes as
        // p_ExchangeAdjustment, at index 7 here.
        updateAdjustmentStmt.setDouble(7, futureSource.getExchangeAdjustment());

        updateAdjustmentStmt.execute();

        String result = updateAdjustmentStmt.getString(1);
        if (result != null) throw new DBWriteException(result);
    }

    private void republishFutureSourceAttempt(FutureSource futureSource) throws DBWriteException, DBConnectException, SQLException {
        if (null == republishFutureSourceStmt) {
            republishFutureSourceStmt = conn.getConnection().prepareCall(republishFutureSourceString);
            republishFutureSourceStmt.registerOutParameter(1, Types.VARCHAR);
        }
        // Indices start at 2 because this procedure has no user parameter.
        republishFutureSourceStmt.setString(2, futureSource.getCcyPair());
        republishFutureSourceStmt.setString(3, futureSource.getPriceSource());
        republishFutureSourceStmt.setString(4, futureSource.getTenor());

        republishFutureSourceStmt.execute();
        String result = republishFutureSourceStmt.getString(1);
        if (result != null) throw new DBWriteException(result);
    }

    /**
     * Same lock and retry pattern. This is the call that sends the widest set of fields, including
     * both timestamps.
     */
    public void saveFutureSource(FutureSource futureSource) throws DBWriteException, DBConnectException {
        synchronized (conn) {
            try {
                saveFutureSourceAttempt(futureSource);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) {
                        saveFutureSourceAttempt(futureSource);
                    } else {
                        throw new DBConnectException(e);
                    }
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void saveFutureSourceAttempt(FutureSource futureSource) throws DBConnectException, SQLException, DBWriteException {
        if (null == saveFutureSourceStmt) {
            saveFutureSourceStmt = conn.getConnection().prepareCall(saveFutureSourceString);
            saveFutureSourceStmt.registerOutParameter(1, Types.VARCHAR);
        }

        saveFutureSourceStmt.setString(2, getContext().getApplicationUser());
        saveFutureSourceStmt.setString(3, futureSource.getCcyPair());
        saveFutureSourceStmt.setString(4, futureSource.getValueDate());
        saveFutureSourceStmt.setString(5, futureSource.getPriceSource());
        saveFutureSourceStmt.setString(6, futureSource.getTenor());
        // The exchange adjustment is index 7 and the active flag 8, following the call-string
        // order rather than the order of the FutureSource getters.
        saveFutureSourceStmt.setDouble(7, futureSource.getExchangeAdjustment());
        saveFutureSourceStmt.setString(8, futureSource.isActive() ? "Y" : "N");
        // The dates are millisecond counts; a value of 0 gives the epoch instant.
        // Passing rmsCalendar makes the driver build the stored date and time in that calendar's
        // time zone, not the JVM default.
        saveFutureSourceStmt.setTimestamp(9, new Timestamp(futureSource.getAdjustmentEnteredDate()), rmsCalendar);
        // The entered value sits at 10, between the two timestamps at 9 and 11, mirroring the call
        // string.
        saveFutureSourceStmt.setDouble(10, futureSource.getAdjustmentEnteredValue());
        saveFutureSourceStmt.setTimestamp(11, new Timestamp(futureSource.getAdjustmentRecalculatedDate()), rmsCalendar);

        saveFutureSourceStmt.execute();

        String result = saveFutureSourceStmt.getString(1);
        // A non-null result is raised as DBWriteException after execution, so the retry wrapper
        // never repeats a save the procedure rejected.
        if (result != null) throw new DBWriteException(result);
    }

    /**
     * Every cached statement is reset here, so each is prepared again on the new connection.
     */
    public void onReconnect() throws DBConnectException {
        saveFutureSourceStmt = null;
        insertFutureSourceStmt = null;
        enterAdjustmentStmt = null;
        updateAdjustmentStmt = null;
        republishFutureSourceStmt = null;
        // Chained so that reconnect handling in the superclass also runs after these fields are
        // cleared.
        super.onReconnect();
    }

}
