/*
 * Writes cross currency-pair configuration to the database through three stored procedures in
 * pkg_spotadmin: a full save, an adjustment update and a price-source update. Each public method
 * locks conn and runs a private attempt method. On SQLException it asks conn to reconnect and
 * repeats the attempt once. The attempt methods prepare their callable statement on first use and
 * cache it in a field. They then bind the application user and the arguments, execute, and turn a
 * non-null result string into DBWriteException. onReconnect clears the cached statements so the
 * next attempt prepares them on the new connection.
 */
package com.db.reflex.database.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.CrossConfigLoad;
import com.db.reflex.messages.config.CrossConfig;
import com.db.reflex.reflexIIutils.ReflexContext;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

import org.apache.log4j.Logger;

/**
 * conn, getContext and setContext are not declared here and come through the CrossConfigLoad
 * superclass chain, which also receives the onReconnect call at the end of this class's own reset.
 */
public class CrossConfigStoreImpl extends CrossConfigLoad implements CrossConfigStore {
    private static final Logger log = Utils.getLogger(CrossConfigStoreImpl.class);

    /**
     * The ? markers are numbered in the order they appear. Index 1 is p_Result, the out parameter,
     * and 2 to 10 follow the names as written, so reordering these names means renumbering every
     * setter in saveCrossConfigAttempt.
     */
    protected static final String saveCrossConfigString = "{ call pkg_spotadmin.SaveCross(p_Result            =>?,\n" +
            "p_User              =>?,\n" +
            "p_CcyPair           =>?,\n" +
            "p_PriceSource1      =>?,\n" +
            "p_CcyPair1          =>?,\n" +
            "p_PriceSource2      =>?,\n" +
            "p_CcyPair2          =>?,\n" +
            "p_Operation         =>?,\n" +
            "p_Percentage        =>?,\n" +
            "p_Adjustment        =>?)" +
            "}";

    /**
     * In this call p_Result is the last marker, so the out parameter is index 4. In the other two
     * calls it is index 1.
     */
    protected static final String setCrossAdjustmentString = "{ call pkg_spotadmin.SetCrossAdjustment(p_User              =>?,\n" +
            "p_ccyPair      " +
            "\t =>?,\n" +
            "p_Adjustment   " +
            "\t =>?,\n" +
            "p_Result       " +
            "\t =>?)" +
            "}";

    /**
     * Five markers: result at 1, then user, pair and the two price sources at 2 to 5, matching
     * setCrossSourcesAttempt.
     */
    protected static final String setCrossSourcesString = "{ call pkg_spotadmin.SetCrossSources (" +
            "        p_Result       =>?,\n" +
            "        p_User         =>?,\n" +
            "        p_CcyPair      =>?,\n" +
            "        p_PriceSource1 =>?,\n" +
            "        p_PriceSource2 =>?)\n" +
            "}";

    /**
     * Each statement is prepared once per connection and reused across calls. Null means it has
     * not been prepared yet or was cleared by onReconnect.
     */
    protected CallableStatement saveCrossConfig;
    protected OracleCallableStatement setCrossAdjustment;
    protected OracleCallableStatement setCrossSources;

    /**
     * The context is kept so each attempt can read the application user that is bound as p_User.
     */
    public CrossConfigStoreImpl(DBConnection conn, ReflexContext ctx) throws DBConnectException {
        super(conn);
        setContext(ctx);
    }

    /**
     * The cached statements belong to the earlier connection, so all three are cleared and
     * prepared again on first use.
     */
    public void onReconnect() throws DBConnectException {
        saveCrossConfig = null;
        setCrossAdjustment = null;
        setCrossSources = null;
        super.onReconnect();
    }

    /**
     * Tries once, and on SQLException asks conn to reconnect and tries once more. If conn reports
     * it is not connected, the first SQLException is rethrown as DBConnectException, as is a
     * second SQLException.
     */
    public void saveCrossConfig(CrossConfig cross) throws DBWriteException, DBConnectException {
        // Locking conn keeps the bind, execute and read-result sequence on a shared cached
        // statement from interleaving with another thread. The lock is also held through the
        // reconnect and the retry.
        synchronized (conn) {
            try {
                // DBWriteException from either attempt is not caught here, so an error reported by
                // the procedure propagates at once and is never retried.
                saveCrossConfigAttempt(cross);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                        saveCrossConfigAttempt(cross);
                    else throw new DBConnectException(e);
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    /**
     * Uses the same lock, retry and exception mapping as saveCrossConfig, applied to
     * SetCrossAdjustment with only the pair and the new adjustment value.
     */
    public void setCrossAdjustment(String ccyPair, double adj) throws DBConnectException, DBWriteException {
        synchronized (conn) {
            try {
                setCrossAdjustmentAttempt(ccyPair, adj);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                        setCrossAdjustmentAttempt(ccyPair, adj);
                    else throw new DBConnectException(e);
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void saveCrossConfigAttempt(CrossConfig cross) throws DBConnectException, SQLException, DBWriteException {
        // The out parameter is registered only when the statement is prepared. It stays registered
        // on the cached statement, while the in parameters below are overwritten on every call.
        if (null == saveCrossConfig) {
            saveCrossConfig = conn.getConnection().prepareCall(saveCrossConfigString);
            saveCrossConfig.registerOutParameter(1, Types.VARCHAR);
        }
        saveCrossConfig.setString(2, getContext().getApplicationUser());
        saveCrossConfig.setString(3, cross.getCcyPair());
        saveCrossConfig.setString(4, cross.getPriceSource1());
        saveCrossConfig.setString(5, cross.getCcyPair1());
        saveCrossConfig.setString(6, cross.getPriceSource2());
        saveCrossConfig.setString(7, cross.getCcyPair2());
        // The operation is sent as the text DIV when isDivision is true and as MULT otherwise.
        saveCrossConfig.setString(8, cross.isDivision() ? "DIV" : "MULT");
        saveCrossConfig.setDouble(9, cross.getPercentage());
        saveCrossConfig.setDouble(10, cross.getAdjustment());

        saveCrossConfig.execute();

        String result = saveCrossConfig.getString(1);
        // A null result means success. Any other text is the procedure's error message and is
        // raised as DBWriteException.
        if (result != null) throw new DBWriteException(result);
    }

    private void setCrossAdjustmentAttempt(String ccyPair, double adj) throws DBConnectException, SQLException, DBWriteException {
        if (null == setCrossAdjustment) {
            setCrossAdjustment = (OracleCallableStatement) conn.getConnection().prepareCall(setCrossAdjustmentString);
            setCrossAdjustment.registerOutParameter(4, OracleTypes.VARCHAR);
        }
        setCrossAdjustment.setString(1, getContext().getApplicationUser());
        setCrossAdjustment.setString(2, ccyPair);
        setCrossAdjustment.setDouble(3, adj);

        setCrossAdjustment.execute();

        String result = setCrossAdjustment.getString(4);
        if (result != null) throw new DBWriteException(result);
    }

    /**
     * Uses the same retry-once-after-reconnect pattern as saveCrossConfig. A failed reconnect
     * throws DBConnectException.
     */
    public void setCrossSources(CrossConfig crossConfig) throws DBConnectException, DBWriteException {
        synchronized (conn) {
            try {
                setCrossSourcesAttempt(crossConfig);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) {
                        setCrossSourcesAttempt(crossConfig);
                    } else {
                        throw new DBConnectException(e);
                    }
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setCrossSourcesAttempt(CrossConfig crossConfig) throws DBConnectException, SQLException, DBWriteException {
        if (setCrossSources == null) {
            // Only the pair and its two price sources are sent, not the operation, percentage or
            // adjustment that saveCrossConfig passes.
            setCrossSources = (OracleCallableStatement) conn.getConnection().prepareCall(setCrossSourcesString);
            setCrossSources.registerOutParameter(1, OracleTypes.VARCHAR);
        }
        setCrossSources.setString(2, getContext().getApplicationUser());
        setCrossSources.setString(3, crossConfig.getCcyPair());
        setCrossSources.setString(4, crossConfig.getPriceSource1());
        setCrossSources.setString(5, crossConfig.getPriceSource2());

        setCrossSources.execute();

        String result = setCrossSources.getString(1);
        // Same result convention as the other attempts: null is success, and text becomes
        // DBWriteException.
        if (result != null) throw new DBWriteException(result);
    }
}
