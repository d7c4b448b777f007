package com.db.reflex.database.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.data.ReutersFeedConfig;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.ReutersFeedConfigLoad;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.CallableStatement;
import java.sql.SQLException;

import oracle.jdbc.OracleTypes;

import org.apache.log4j.Logger;

/**
 * Store class for Reuters feed config updates.
 * Uses stored procedures to save changes made at the Reflex client to the database.
 *
 * @see ReutersFeedConfigLoad
 */
public class ReutersFeedConfigStore extends ReutersFeedConfigLoad {

    private static final Logger log = Utils.getLogger(ReutersFeedConfigStore.class);

    protected static final String insertReutersFeedConfigString =
        "{ call pkg_spotadmin.InsertReutersFeedConfig(p_Result =>?,\n" +
        "p_CcyPair =>?,\n" +
        "p_PriceSource =>?,\n" +
        "p_ReutersSource =>?,\n" +
        "p_Ric =>?)}";

    /**
     * The prepared call for the insertReutersFeedConfig method.
     */
    protected CallableStatement insertReutersFeedConfigStmt;

    /**
     * Creates a new ReutersFeedConfigStore instance.
     *
     * @param conn A connection instance.
     * @throws com.db.reflex.database.exception.DBConnectException If there is an error connecting to the database.
     */
    public ReutersFeedConfigStore(DBConnection conn) throws DBConnectException {
        super(conn);
    }

    /**
     * Inserts a Reuters feed configuration.
     *
     * @param reutersFeedConfig The Reuters feed configuration.
     * @throws com.db.reflex.database.exception.DBConnectException If there is an SQL error making the database request.
     * @throws com.db.reflex.database.exception.DBWriteException   If there is an oracle error processing the request.
     */
    public void insertReutersFeedConfig(ReutersFeedConfig reutersFeedConfig) throws DBWriteException, DBConnectException {
        // Synchronizing on the shared connection keeps the cached statement's parameters from
        // being overwritten by a concurrent call.
        synchronized (conn) {
            try {
                // The whole attempt is retried once on SQLException after the reconnect check; a
                // second failure is wrapped in DBConnectException.
                insertReutersFeedConfigAttempt(reutersFeedConfig);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    // If the connection cannot be confirmed, nothing is inserted and the first
                    // failure is raised to the caller as DBConnectException.
                    if (conn.isConnected(true)) {
                        insertReutersFeedConfigAttempt(reutersFeedConfig);
                    } else {
                        throw new DBConnectException(e);
                    }
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    /**
     * A single attempt for insertReutersFeedConfig.  This is encapsulated in a private method so it can be
     * reattempted in the event of an SQLException.
     *
     * @param reutersFeedConfig The Reuters feed configuration.
     * @throws com.db.reflex.database.exception.DBWriteException   If there is an oracle error processing the request.
     * @throws com.db.reflex.database.exception.DBConnectException If there is an SQL error making the database request.
     * @throws java.sql.SQLException                               If there is an SQL error making the database request.
     */
    private void insertReutersFeedConfigAttempt(ReutersFeedConfig reutersFeedConfig)
        throws DBWriteException, DBConnectException, SQLException {
        // The statement is prepared and its out-parameter registered once, then reused until
        // onReconnect clears it.
        if (null == insertReutersFeedConfigStmt) {
            insertReutersFeedConfigStmt = conn.getConnection().prepareCall(insertReutersFeedConfigString);
            // Position 1 is the procedure's result message, matching p_Result being the first
            // placeholder in the call text.
            insertReutersFeedConfigStmt.registerOutParameter(1, OracleTypes.VARCHAR);
        }
        insertReutersFeedConfigStmt.setString(2, reutersFeedConfig.getCcyPair());
        insertReutersFeedConfigStmt.setString(3, reutersFeedConfig.getPriceSource());
        insertReutersFeedConfigStmt.setString(4, reutersFeedConfig.getReutersSource());
        insertReutersFeedConfigStmt.setString(5, reutersFeedConfig.getRic());
        insertReutersFeedConfigStmt.execute();

        String result = insertReutersFeedConfigStmt.getString(1);
        // A non-null result is an error message from the procedure and is raised as
        // DBWriteException, which the caller's retry does not catch.
        if (result != null) throw new DBWriteException(result);
    }

    /**
     * Discards the prepared statement so it is prepared again on the new connection at next use.
     *
     * @throws DBConnectException If there's a problem reconnecting.
     */
    public void onReconnect() throws DBConnectException {
        insertReutersFeedConfigStmt = null;
        super.onReconnect();
    }
}
