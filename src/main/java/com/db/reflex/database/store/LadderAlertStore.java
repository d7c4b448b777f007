package com.db.reflex.database.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.LadderAlertLoad;
import com.db.reflex.messages.config.LadderAlert;
import com.db.reflex.messages.config.SubLadder;
import com.db.reflex.reflexIIutils.ReflexContext;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;

import org.apache.log4j.Logger;

/**
 * Store class for Ladder Alerts
 * Uses stored procedures to save changes made at the Reflex client to the database.
 *
 * @see LadderAlertLoad
 */
public class LadderAlertStore extends LadderAlertLoad {

    private static final Logger log = Utils.getLogger(LadderAlertStore.class);

    /**
     * Named-parameter call text; positions below are 1-based by placeholder order: user 1 through
     * temporary flag 8, with the result out-parameter last at 9.
     */
    protected static final String saveAlertString =
        "{ call pkg_spotadmin.SaveAlert(p_User \t\t\t =>?,\n" +
        "p_CcyPair           =>?,\n" +
        "p_LadderName        =>?,\n" +
        "p_LadderSubName     =>?,\n" +
        "p_AlertName         =>?,\n" +
        "p_AlertParam        =>?,\n" +
        "p_EnabledYN         =>?,\n" +
        "p_temporaryYN       =>?,\n" +
        "p_Result            =>?)}";

    /**
     * Same procedure as saving, but the result out-parameter comes first at position 1, the
     * temporary flag at 7 and a commit flag last at 8, so indexes differ from the save call.
     */
    protected static final String deleteAlertString =
        "{ call pkg_spotadmin.SaveAlert(p_Result            =>?,\n" +
        "p_User \t\t\t =>?,\n" +
        "p_CcyPair           =>?,\n" +
        "p_LadderName        =>?,\n" +
        "p_LadderSubName     =>?,\n" +
        "p_AlertName         =>?,\n" +
        "p_temporaryYN       =>?,\n" +
        "p_Commit            =>?)}";

    /**
     * The prepared call to pkg_spotadmin.SaveAlert() used for saving.
     */
    protected OracleCallableStatement saveAlert;

    /**
     * The prepared call to pkg_spotadmin.SaveAlert() used for deleting.
     */
    protected OracleCallableStatement deleteAlert;

    /**
     * Creates a new reflex alert store instance.
     *
     * @param connMan A connection management instance.
     * @param ctx     The reflex context.
     * @throws com.db.reflex.database.exception.DBConnectException If there is an error connecting to the database.
     * @see ReflexContext
     */
    LadderAlertStore(DBConnection connMan, ReflexContext ctx) throws DBConnectException {
        super(connMan);
        setContext(ctx);
    }

    /**
     * Saves an alert to a ladder as a temporary change.
     *
     * @param ccyPair The currency pair the ladder and alert belongs to.
     * @param ladder  The ladder to save the alert to.
     * @param alert   The alert to save.
     * @throws com.db.reflex.database.exception.DBConnectException If there is an SQL error making the request.
     * @throws com.db.reflex.database.exception.DBWriteException   If there is an Oracle error processing the request.
     */
    public void saveAlert(String ccyPair, SubLadder ladder, LadderAlert alert)
        throws DBConnectException, DBWriteException {
        saveAlert(ccyPair, ladder, alert, false);
    }

    /**
     * Saves an alert to a ladder.
     *
     * @param ccyPair   The currency pair the ladder and alert belongs to.
     * @param ladder    The ladder to save the alert to.
     * @param alert     The alert to save.
     * @param permanent If this change is to be saved permanently rather than as a temporary change.
     * @throws com.db.reflex.database.exception.DBConnectException If there is an SQL error making the request.
     * @throws com.db.reflex.database.exception.DBWriteException   If there is an Oracle error processing the request.
     */
    public void saveAlert(String ccyPair, SubLadder ladder, LadderAlert alert, boolean permanent)
        throws DBConnectException, DBWriteException {
        // All statement use is serialized on the shared connection object, since one prepared
        // statement per instance is reused and its parameters are overwritten on each call.
        synchronized (conn) {
            try {
                // The statement is prepared lazily and cached; the out-parameter is registered
                // once here because registration persists across executions.
                if (null == saveAlert) {
                    saveAlert = (OracleCallableStatement) conn.getConnection().prepareCall(saveAlertString);
                    saveAlert.registerOutParameter(9, OracleTypes.VARCHAR);
                }
                saveAlert.setString(1, getContext().getApplicationUser());
                saveAlert.setString(2, ccyPair);
                saveAlert.setString(3, ladder.getGroupName());
                saveAlert.setString(4, ladder.getSubName());
                saveAlert.setString(5, alert.getClassName());
                saveAlert.setString(6, alert.getParam());
                saveAlert.setString(7, alert.isEnabled() ? "Y" : "N");
                // The flag is inverted: a permanent save sends "N" for temporary, a temporary save
                // sends "Y".
                saveAlert.setString(8, permanent ? "N" : "Y");
                saveAlert.execute();
                String result = saveAlert.getString(9);
                // A non-null result string means the procedure reported an error; null means
                // success.
                if (result != null) throw new DBWriteException(result);
            } catch (SQLException e) {
                // One retry only: if the connection check reports connected, the same call is
                // repeated; a second SQLException becomes DBConnectException.
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    // If the connection cannot be confirmed, the method throws the first failure as
                    // DBConnectException without saving.
                    if (conn.isConnected(true)) {
                        // The cached statement is only reprepared if it was cleared, for example
                        // by onReconnect during the connection check.
                        if (null == this.saveAlert) {
                            saveAlert = (OracleCallableStatement) conn.getConnection().prepareCall(saveAlertString);
                            saveAlert.registerOutParameter(9, OracleTypes.VARCHAR);
                        }
                        saveAlert.setString(1, getContext().getApplicationUser());
                        saveAlert.setString(2, ccyPair);
                        saveAlert.setString(3, ladder.getGroupName());
                        saveAlert.setString(4, ladder.getSubName());
                        saveAlert.setString(5, alert.getClassName());
                        saveAlert.setString(6, alert.getParam());
                        saveAlert.setString(7, alert.isEnabled() ? "Y" : "N");
                        saveAlert.setString(8, permanent ? "N" : "Y");
                        saveAlert.execute();
                        String result = saveAlert.getString(9);
                        if (result != null) throw new DBWriteException(result);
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
     * Deletes an alert from a ladder as a temporary change.
     *
     * @param ccyPair The currency pair the ladder and alert belongs to.
     * @param ladder  The ladder to delete.
     * @param alert   The alert to delete.
     * @param commit  Whether to commit the deletion.
     * @throws com.db.reflex.database.exception.DBConnectException If there is an SQL error making the request to the database.
     * @throws com.db.reflex.database.exception.DBWriteException   If there is an Oracle error processing the request.
     */
    public void deleteAlert(String ccyPair, SubLadder ladder, LadderAlert alert, boolean commit) throws DBConnectException, DBWriteException {
        deleteAlert(ccyPair, ladder, alert, commit, false);
    }

    /**
     * Deletes an alert from a ladder.
     *
     * @param ccyPair   The currency pair the ladder and alert belongs to.
     * @param ladder    The ladder to delete.
     * @param alert     The alert to delete.
     * @param commit    Whether to commit the deletion.
     * @param permanent Whether the deletion is permanent rather than temporary.
     * @throws DBConnectException If there is an SQL error making the request to the database.
     * @throws DBWriteException   If there is an Oracle error processing the request.
     */
    public void deleteAlert(String ccyPair, SubLadder ladder, LadderAlert alert,
                            boolean commit, boolean permanent) throws DBConnectException, DBWriteException {

        synchronized (conn) {
            try {
                if (null == deleteAlert) {
                    deleteAlert = (OracleCallableStatement) conn.getConnection().prepareCall(deleteAlertString);
                    // Result is the first placeholder here, so the error string is read from index
                    // 1 rather than 9.
                    deleteAlert.registerOutParameter(1, OracleTypes.VARCHAR);
                }
                deleteAlert.setString(2, getContext().getApplicationUser());
                deleteAlert.setString(3, ccyPair);
                deleteAlert.setString(4, ladder.getGroupName());
                deleteAlert.setString(5, ladder.getSubName());
                deleteAlert.setString(6, alert.getClassName());
                // The temporary flag is a "Y"/"N" string while commit is bound as a boolean.
                deleteAlert.setString(7, permanent ? "N" : "Y");
                deleteAlert.setBoolean(8, commit);
                deleteAlert.execute();
                String result = deleteAlert.getString(1);
                if (result != null) throw new DBWriteException(result);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    // As with saving, an unconfirmed connection throws the first failure as
                    // DBConnectException with nothing deleted.
                    if (conn.isConnected(true)) {
                        if (null == this.deleteAlert) {
                            deleteAlert = (OracleCallableStatement) conn.getConnection().prepareCall(deleteAlertString);
                            deleteAlert.registerOutParameter(1, OracleTypes.VARCHAR);
                        }
                        deleteAlert.setString(2, getContext().getApplicationUser());
                        deleteAlert.setString(3, ccyPair);
                        deleteAlert.setString(4, ladder.getGroupName());
                        deleteAlert.setString(5, ladder.getSubName());
                        deleteAlert.setString(6, alert.getClassName());
                        deleteAlert.setString(7, permanent ? "N" : "Y");
                        deleteAlert.setBoolean(8, commit);
                        deleteAlert.execute();
                        String result = deleteAlert.getString(1);
                        if (result != null) throw new DBWriteException(result);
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
     * Discards all prepared statements so they are prepared again on next use.
     *
     * @throws DBConnectException If there's a problem reconnecting.
     */
    public void onReconnect() throws DBConnectException {
        // Clearing both cached statements forces them to be prepared on the new connection at next
        // use; statements from the old connection would not be reusable.
        saveAlert = null;
        deleteAlert = null;
        // Statements are cleared before the parent reconnects so no stale statement is kept if the
        // parent's reconnect throws.
        super.onReconnect();
    }
}
