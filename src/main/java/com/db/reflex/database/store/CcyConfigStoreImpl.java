package com.db.reflex.database.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.CcyConfigLoad;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.ReflexContext;
import com.db.reflex.reflexIIutils.Status;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.CallableStatement;
import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.apache.log4j.Logger;

/**
 * This is the implementation for the interface defined for
 * storing the reflex configuration onto the database.  Also
 * will load the reflex configuration.
 * <p/>
 * The actual logic to be persisted onto the database is implemented
 * at the database end by means of Stored Procedure.  To
 * invoke the stored procedure from Java use Callable statement.
 */
public class CcyConfigStoreImpl extends CcyConfigLoad
        implements CcyConfigStore {

    /**
     * Logger used to warn before each reconnect-and-retry.
     */
    private static final Logger log = Utils.getLogger(CcyConfigStoreImpl.class);

    /**
     * The calls use named notation, but the JDBC indices still follow the order of the '?' marks.
     * Reordering a line in any of these strings changes which index each value and p_Result binds
     * to.
     */
    protected static final String setPriceSourceString =
            "{ call pkg_spotadmin.SetPriceSource(" +
                    "p_User      \t=>?,\n" +
                    "p_ccyPair      =>?,\n" +
                    "p_PriceSource       =>?,\n" +
                    "p_temporaryYN       =>?,\n" +
                    "p_Result            =>?)}";

    protected static final String setPriceSourceTPString =
            "{ call pkg_spotadmin.SetPriceSourceTP(" +
                    "p_User      \t=>?,\n" +
                    "p_ccyPair      =>?,\n" +
                    "p_PriceSource       =>?,\n" +
                    "p_Result            =>?)}";

    protected static final String setPriceSourceWoPublishingString =
            "{call pkg_spotadmin.SetPriceSourceWoPublishing (" +
                    "p_Result      =>? ,\n" +
                    " p_User      \t=>?,\n" +
                    " p_CcyPair     =>? ," +
                    "\n p_PriceSource =>? \n" +
                    ")}";

    protected static final String setValueDateString =
            "{ call pkg_spotadmin.SetValueDate(" +
                    "p_User      \t=>?,\n" +
                    "p_ccyPair      =>?,\n" +
                    "p_ValueDate    =>?,\n" +
                    "p_Result       =>?)}";

    protected static final String setOwnerString =
            "{ call pkg_spotadmin.SetOwner(" +
                    "p_Result       =>?,\n" +
                    "p_User      \t=>?,\n" +
                    "p_ccyPair      =>?,\n" +
                    "p_Owner        =>?,\n" +
                    "p_PublishYN    =>?)}";

    protected static final String setManualTradeableString =
            "{ call pkg_spotadmin.SetManualTradeableYN(" +
                    "p_Result               =>?,\n" +
                    "p_User      \t        =>?,\n" +
                    "p_ccyPair              =>?,\n" +
                    "p_ManualTradeableYN    =>?,\n" +
                    "p_PublishYN            =>?)}";

    protected static final String setManualShadeString =
            "{ call pkg_spotadmin.SetManualShade(" +
                    "p_User      \t\t=>?,\n" +
                    "p_ccyPair           =>?,\n" +
                    "p_ManualShade       =>?,\n" +
                    "p_temporaryYN       =>?,\n" +
                    "p_Result            =>?)}";

    protected static final String refreshTempCcyConfigString =
            "{ call pkg_spotadmin.refreshTempCcyConfig(" +
                    "p_Result            =>?,\n" +
                    "p_ccyPair           =>?)}";

    protected static final String reloadDefaultsConfigurationsString =
            "{ call pkg_spotadmin.ReloadDefaultsConfigurations (" +
                    "p_Result           =>?,\n" +
                    "p_ccyPairs         =>? )}";

    /**
     * These are prepared lazily on first use and reset to null by prepareStatements. They are only
     * used while the lock on conn is held.
     */
    protected OracleCallableStatement setPriceSource;
    protected OracleCallableStatement setPriceSourceTP;
    protected OracleCallableStatement setPriceSourceWoPublishing;
    protected OracleCallableStatement setValueDate;
    protected OracleCallableStatement setOwner;
    protected OracleCallableStatement setManualTradeable;
    protected OracleCallableStatement setManualShade;
    protected CallableStatement refreshTempCcyConfig;
    protected OracleCallableStatement reloadDefaultsConfigurations;

    /**
     * Descriptor for the schema's VARCHAR6ARRAY collection type, used to pass lists of pairs. It
     * is rebuilt on each (re)connection.
     */
    protected ArrayDescriptor varchar6;


    /**
     * Creates the store together with its ladder and cross
     * configuration stores and prepares the statements.
     *
     * @param conn Implements the db connect interface
     * @param ctx  Associated reflex context
     * @throws DBConnectException   Problem in db connection
     */

    public CcyConfigStoreImpl(DBConnection conn,
                              ReflexContext ctx)
            throws DBConnectException {
        // The context is set before the child stores are created and the statements prepared,
        // because later calls read the application user from it.
        super(conn);
        setContext(ctx);
        try {
            // The status is pushed and popped around construction so the progress messages do not
            // outlive it, even when construction fails.
            Status.pushStatus();
            Status.set("creating LadderConfigStore", 20);
            // The ladder and cross stores share this connection and context. The getters below
            // cast them back to their store interfaces.
            ladderLoad = new LadderConfigStoreImpl(conn, ctx);
            Status.set("creating CrossConfigStore", 20);
            crossLoad = new CrossConfigStoreImpl(conn, ctx);
            Status.set("preparing statements", 500);
            prepareStatements();
        } finally {
            Status.popStatus();
        }
    }

    /**
     * This is used in case the db is reconnected; it
     * prepares the statements again for the new connection.
     *
     * @throws DBConnectException   Problem in db connection
     */

    public void onReconnect()
            throws DBConnectException {
        // The descriptor and the cached statements belong to the old connection, so both are
        // reset, as is the statement cache of the loads.
        prepareStatements();
        super.onReconnect();
    }

    /**
     * This method will set the value date in the DB
     * the call to the DB is made from this point.
     *
     * @param ccyPairs The array of ccy pairs
     * @param date     The value date to be set
     * @throws DBConnectException   Problem in db connection
     * @throws DBWriteException     Problem in writing to DB.
     */

    public void setValueDate(String[] ccyPairs,
                             String date)
            throws DBConnectException,
            DBWriteException {
        // Every call shares one connection and the cached statements, so the whole attempt and any
        // retry run under the connection's lock. Two threads must never bind parameters on the
        // same statement at once.
        synchronized (conn) {
            try {
                // On an SQLException the call is retried once, and only if conn.isConnected(true)
                // reports a live connection; otherwise the first SQLException is rethrown as
                // DBConnectException. If the retry also fails with SQLException, it is rethrown as
                // DBConnectException. A DBWriteException from the procedure is never retried.
                setValueDateAttempt(ccyPairs, date);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) {
                        setValueDateAttempt(ccyPairs, date);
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
     * Each attempt prepares its statement on first use, binds all inputs, executes, and treats a
     * non-null p_Result as a failure message from the procedure.
     */
    private void setValueDateAttempt(String[] ccyPairs,
                                     String date)
            throws DBConnectException,
            SQLException,
            DBWriteException {
        // A null statement means it has not been prepared on the current connection, either
        // because it is first use or because prepareStatements cleared it after a reconnect.
        if (null == setValueDate) {
            setValueDate = (OracleCallableStatement)
                    conn.getConnection().prepareCall(setValueDateString);
            // Placeholders are numbered in the order they appear in the call text, not by
            // parameter name. Here p_Result is the fourth '?', so it is index 4.
            setValueDate.registerOutParameter(4, Types.VARCHAR);
        }
        // The pairs are sent as one VARCHAR6ARRAY collection built from the descriptor made in
        // prepareStatements. That descriptor belongs to the connection it was created on.
        ARRAY ccyPairsARRAY =
                new ARRAY(varchar6, conn.getConnection(), ccyPairs);
        setValueDate.setString(1, getContext().getApplicationUser());
        setValueDate.setArray(2, ccyPairsARRAY);
        setValueDate.setString(3, date);
        setValueDate.execute();
        String result = setValueDate.getString(4);
        if (result != null) {
            throw new DBWriteException(result);
        }
        // Only the value date update commits here. The other writes in this class leave any commit
        // to the procedure or to the connection's own setting.
        conn.getConnection().commit();
    }

    /**
     * This method will call setPriceSource with
     * permanent and setAll set to false.
     *
     * @param ccyPair Currency Pair
     * @param source  PriceSource
     * @throws DBConnectException Problem in db connection
     * @throws DBWriteException   Problem in writing to DB.
     */

    public void setPriceSource(String ccyPair,
                               String source)
            throws DBConnectException,
            DBWriteException {
        // With setAll false, the permanent flag matters and SetPriceSource is called with
        // p_temporaryYN "Y".
        setPriceSource(ccyPair, source, false, false);
    }

    /**
     * This method will set the price source in the DB
     * the call to the DB is made from this point.
     *
     * @param ccyPair   Currency pair
     * @param source    Price source
     * @param permanent To be set to permanent or not
     * @param setAll    To set using call to SetPriceSourceTP stored proc
     * @throws DBConnectException Problem in db connection
     * @throws DBWriteException   Problem in writing to DB.
     */

    public void setPriceSource(String ccyPair,
                               String source,
                               boolean permanent,
                               boolean setAll)
            throws DBConnectException,
            DBWriteException {

        synchronized (conn) {
            try {
                // setAll selects SetPriceSourceTP, which has no temporary flag, so permanent is
                // ignored on that path.
                if (setAll) {
                    setPriceSourceAttempt(ccyPair, source);
                } else {
                    setPriceSourceAttempt(ccyPair, source, permanent);
                }
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) {
                        if (setAll) {
                            setPriceSourceAttempt(ccyPair, source);
                        } else {
                            setPriceSourceAttempt(ccyPair, source, permanent);
                        }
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
     * This method is used to set the price source to a pair without
     * publishing the modification.
     *
     * @param ccyPair Currency pair
     * @param source  Price source
     * @throws DBConnectException Problem in db connection
     * @throws DBWriteException   Problem in writing to DB.
     */
    public void setPriceSourceWoPublishing(String ccyPair, String source) throws DBConnectException, DBWriteException {
        synchronized (conn) {
            try {
                setPriceSourceWoPublishingAttempt(ccyPair, source);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) {
                        setPriceSourceWoPublishingAttempt(ccyPair, source);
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
     * The three-argument overload calls SetPriceSource, and the two-argument one calls
     * SetPriceSourceTP. Java picks the overload by arity alone.
     */
    private void setPriceSourceAttempt(String ccyPair,
                                       String source,
                                       boolean permanent)
            throws DBConnectException,
            SQLException,
            DBWriteException {
        if (null == setPriceSource) {
            setPriceSource = (OracleCallableStatement)
                    conn.getConnection().prepareCall(setPriceSourceString);
            // p_Result is the fifth placeholder in setPriceSourceString.
            setPriceSource.registerOutParameter(5, Types.VARCHAR);
        }
        setPriceSource.setString(1, getContext().getApplicationUser());
        setPriceSource.setString(2, ccyPair);
        setPriceSource.setString(3, source);
        // The procedure takes a temporary flag, so the boolean is inverted. For example, permanent
        // true is sent as "N".
        setPriceSource.setString(4, permanent ? "N" : "Y");
        setPriceSource.execute();

        String result = setPriceSource.getString(5);
        if (result != null) {
            throw new DBWriteException(result);
        }
    }

    /**
     * This variant passes no temporary flag, and p_Result is the fourth placeholder.
     */
    private void setPriceSourceAttempt(String ccyPair,
                                       String source)
            throws DBConnectException,
            SQLException,
            DBWriteException {
        if (null == setPriceSourceTP) {
            setPriceSourceTP = (OracleCallableStatement)
                    conn.getConnection().prepareCall(setPriceSourceTPString);
            setPriceSourceTP.registerOutParameter(4, Types.VARCHAR);
        }
        setPriceSourceTP.setString(1, getContext().getApplicationUser());
        setPriceSourceTP.setString(2, ccyPair);
        setPriceSourceTP.setString(3, source);
        setPriceSourceTP.execute();

        String result = setPriceSourceTP.getString(4);
        if (result != null) {
            throw new DBWriteException(result);
        }
    }

    private void setPriceSourceWoPublishingAttempt(String ccyPair, String source)
            throws DBConnectException, SQLException, DBWriteException {

        // In this call p_Result comes first, so the out parameter is index 1 and the inputs are
        // shifted to indices 2 to 4.
        if (setPriceSourceWoPublishing == null) {
            setPriceSourceWoPublishing = (OracleCallableStatement) conn.getConnection()
                    .prepareCall(setPriceSourceWoPublishingString);
            setPriceSourceWoPublishing.registerOutParameter(1, Types.VARCHAR);
        }

        setPriceSourceWoPublishing.setString(2, getContext().getApplicationUser());
        setPriceSourceWoPublishing.setString(3, ccyPair);
        setPriceSourceWoPublishing.setString(4, source);
        setPriceSourceWoPublishing.execute();

        final String result = setPriceSourceWoPublishing.getString(1);
        if (result != null) {
            throw new DBWriteException(result);
        }
    }

    /**
     * This method will call set manual shade in the DB
     * the boolean being set to false.
     *
     * @param ccyPair    Currency Pair
     * @param shade      Shading to be done
     * @throws DBConnectException Problem in db connection
     * @throws DBWriteException   Problem in writing to DB.
     */

    public void setManualShade(String ccyPair,
                               double shade)
            throws DBConnectException,
            DBWriteException {
        // Defaults to a temporary shade, which is sent as p_temporaryYN "Y".
        setManualShade(ccyPair, shade, false);
    }

    /**
     * This method will set manual shade in the DB
     * the call to the DB is made from this point.
     *
     * @param ccyPair    Currency Pair
     * @param shade      Shading to be done
     * @param permanent  To be set to permanent or not
     * @throws DBConnectException Problem in db connection
     * @throws DBWriteException   Problem in writing to DB.
     */

    public void setManualShade(String ccyPair,
                               double shade,
                               boolean permanent)
            throws DBConnectException,
            DBWriteException {

        synchronized (conn) {
            try {
                setManualShadeAttempt(ccyPair, shade, permanent);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) {
                        setManualShadeAttempt(ccyPair, shade, permanent);
                    } else {
                        throw new DBConnectException(e);
                    }
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setManualShadeAttempt(String ccyPair,
                                       double shade,
                                       boolean permanent)
            throws DBConnectException,
            SQLException,
            DBWriteException {
        if (null == setManualShade) {
            setManualShade = (OracleCallableStatement)
                    conn.getConnection().prepareCall(setManualShadeString);
            setManualShade.registerOutParameter(5, Types.VARCHAR);
        }
        setManualShade.setString(1, getContext().getApplicationUser());
        setManualShade.setString(2, ccyPair);
        // The shade is bound as a double.
        setManualShade.setDouble(3, shade);
        // The flag is inverted as in setPriceSourceAttempt: permanent false becomes "Y".
        setManualShade.setString(4, permanent ? "N" : "Y");
        setManualShade.execute();

        String result = setManualShade.getString(5);
        if (result != null) {
            throw new DBWriteException(result);
        }
    }

    /**
     * This method will set the owner in the DB
     * the call to the DB is made from this point.
     *
     * @param ccyPairs  Array of Currency pairs
     * @param owner     The Owner to be set
     * @param publish   Whether the change is to be published
     * @throws DBConnectException Problem in db connection
     * @throws DBWriteException   Problem in writing to DB.
     */

    public void setOwner(String[] ccyPairs,
                         String owner,
                         boolean publish)
            throws DBConnectException,
            DBWriteException {
        synchronized (conn) {
            try {
                setOwnerAttempt(ccyPairs, owner, publish);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) {
                        setOwnerAttempt(ccyPairs, owner, publish);
                    } else {
                        throw new DBConnectException(e);
                    }
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setOwnerAttempt(String[] ccyPairs,
                                 String owner,
                                 boolean publish)
            throws DBConnectException,
            SQLException,
            DBWriteException {
        // In setOwnerString, p_Result is the first placeholder, so the inputs start at index 2.
        if (null == setOwner) {
            setOwner = (OracleCallableStatement)
                    conn.getConnection().prepareCall(setOwnerString);
            setOwner.registerOutParameter(1, Types.VARCHAR);
        }
        ARRAY ccyPairsARRAY =
                new ARRAY(varchar6, conn.getConnection(), ccyPairs);
        setOwner.setString(2, getContext().getApplicationUser());
        setOwner.setArray(3, ccyPairsARRAY);
        setOwner.setString(4, owner);
        // publish maps directly to p_PublishYN, with true sent as "Y".
        setOwner.setString(5, publish ? "Y" : "N");
        setOwner.execute();

        String result = setOwner.getString(1);
        if (result != null) {
            throw new DBWriteException(result);
        }
    }

    /**
     * This method will call setManualTradeable by setting
     * the publishYN to true.
     *
     * @param ccyPairs  Array of CurrencyPairs
     * @param value     Boolean whether to set or reset
     * @throws DBConnectException Problem in db connection
     * @throws DBWriteException   Problem in writing to DB.
     */

    public void setManualTradeable(String[] ccyPairs,
                                   boolean value)
            throws DBConnectException,
            DBWriteException {
        // This overload always publishes the change.
        setManualTradeable(ccyPairs, value, true);
    }

    /**
     * This method will set manual tradeable in the DB
     * the call to the DB is made from this point.
     *
     * @param ccyPairs  Array of CurrencyPairs
     * @param value     Boolean whether to set or reset
     * @param publish   Whether the change is to be published
     * @throws DBConnectException Problem in db connection
     * @throws DBWriteException   Problem in writing to DB.
     */

    public void setManualTradeable(String[] ccyPairs,
                                   boolean value,
                                   boolean publish)
            throws DBConnectException,
            DBWriteException {
        synchronized (conn) {
            try {
                setManualTradeableAttempt(ccyPairs, value, publish);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) {
                        setManualTradeableAttempt(ccyPairs, value, publish);
                    } else {
                        throw new DBConnectException(e);
                    }
                } catch (SQLException retryEx) {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setManualTradeableAttempt(String[] ccyPairs,
                                           boolean value,
                                           boolean publish)
            throws DBConnectException,
            SQLException,
            DBWriteException {
        if (null == setManualTradeable) {
            setManualTradeable = (OracleCallableStatement)
                    conn.getConnection().prepareCall(setManualTradeableString);
            setManualTradeable.registerOutParameter(1, Types.VARCHAR);
        }
        ARRAY ccyPairsARRAY =
                new ARRAY(varchar6, conn.getConnection(), ccyPairs);
        setManualTradeable.setString(2, getContext().getApplicationUser());
        setManualTradeable.setArray(3, ccyPairsARRAY);
        // Both flags map directly: true is "Y" and false is "N".
        setManualTradeable.setString(4, value ? "Y" : "N");
        setManualTradeable.setString(5, publish ? "Y" : "N");
        setManualTradeable.execute();

        String result = setManualTradeable.getString(1);
        if (result != null) {
            throw new DBWriteException(result);
        }
    }

    /**
     * This method will refresh the temporary configuration of a pair.
     *
     * @param ccyPair Currency Pair
     * @throws DBConnectException Problem in db connection
     * @throws DBWriteException   Problem in writing to DB.
     */

    public void refreshTemp(String ccyPair)
            throws DBConnectException,
            DBWriteException {
        synchronized (conn) {
            try {
                refreshTempAttempt(ccyPair);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) {
                        // Only this retry drops its cached statement before trying again, so the
                        // call is prepared afresh on whatever connection is now current.
                        refreshTempCcyConfig = null;
                        refreshTempAttempt(ccyPair);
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
     * This procedure takes no user parameter, only the result and the pair.
     */
    private void refreshTempAttempt(String ccyPair)
            throws DBConnectException,
            SQLException,
            DBWriteException {
        if (null == refreshTempCcyConfig) {
            // This statement is kept as a plain CallableStatement because nothing Oracle-specific
            // is bound on it.
            refreshTempCcyConfig = conn.getConnection()
                    .prepareCall(refreshTempCcyConfigString);
            refreshTempCcyConfig.registerOutParameter(1, Types.VARCHAR);
        }
        refreshTempCcyConfig.setString(2, ccyPair);
        refreshTempCcyConfig.execute();

        String result = refreshTempCcyConfig.getString(1);
        if (result != null) {
            throw new DBWriteException(result);
        }
    }

    /**
     * Clears the cached statements so they are prepared again on
     * first use, and creates the VARCHAR6ARRAY descriptor.
     *
     * @throws DBConnectException Problem in db connection
     */

    protected void prepareStatements() throws DBConnectException {
        // Statements are not prepared here. They are cleared so that each one is prepared lazily
        // on the current connection the next time it is used. A statement left from a previous
        // connection would fail.
        try {
            setPriceSource = null;
            setPriceSourceTP = null;
            setPriceSourceWoPublishing = null;
            setValueDate = null;
            setOwner = null;
            setManualTradeable = null;
            setManualShade = null;
            refreshTempCcyConfig = null;
            reloadDefaultsConfigurations = null;
            // The descriptor must be recreated for every connection because the ARRAY values built
            // from it are tied to that connection. The type name is qualified by the configured
            // schema owner, giving a name of the form owner.VARCHAR6ARRAY.
            varchar6 =
                    ArrayDescriptor.createDescriptor(
                            Configuration.getSchemaOwner() + ".VARCHAR6ARRAY",
                            conn.getConnection());
        } catch (SQLException ex) {
            // Failing to create the descriptor is reported as a connection problem, not a write
            // problem.
            throw new DBConnectException(ex);
        }
    }

    /**
     * Will get the Ladder configuration Store.
     *
     * @return LadderConfigStore
     */

    public LadderConfigStore getLadderStore() {
        // This cast holds because the constructor assigns a LadderConfigStoreImpl.
        return (LadderConfigStore) ladderLoad;
    }

    /**
     * Will get the Cross configuration Store.
     *
     * @return CrossConfigStore
     */

    public CrossConfigStore getCrossConfigStore() {
        // This cast holds because the constructor assigns a CrossConfigStoreImpl.
        return (CrossConfigStore) crossLoad;
    }

    /**
     * Update ladderparams and crossparams according to ladderdefaults and crossdefaults according to given pairs.
     *
     * @param ccyPairs the ccyPairs to update
     * @throws DBConnectException Problem in db connection
     * @throws DBWriteException   Problem in writing to DB.
     */
    public void reloadDefaultsConfigurations(String[] ccyPairs) throws DBConnectException, DBWriteException {
        // This follows the same lock and single-retry rule as the other writes.
        synchronized (conn) {
            try {
                reloadDefaultsConfigurationsAttempt(ccyPairs);
            } catch (SQLException e) {
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) {
                        reloadDefaultsConfigurationsAttempt(ccyPairs);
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
     * Unlike the other attempts, this one is public and passes no application user. p_Result is
     * index 1 and the pair array is index 2.
     */
    public void reloadDefaultsConfigurationsAttempt(String[] ccyPairs)
            throws DBConnectException, SQLException, DBWriteException {
        if (reloadDefaultsConfigurations == null) {
            reloadDefaultsConfigurations = (OracleCallableStatement)
                    conn.getConnection().prepareCall(reloadDefaultsConfigurationsString);
            reloadDefaultsConfigurations.registerOutParameter(1, Types.VARCHAR);
        }
        ARRAY ccyPairsARRAY =
                new ARRAY(varchar6, conn.getConnection(), ccyPairs);
        reloadDefaultsConfigurations.setArray(2, ccyPairsARRAY);
        reloadDefaultsConfigurations.execute();

        String result = reloadDefaultsConfigurations.getString(1);
        if (result != null) {
            throw new DBWriteException(result);
        }
    }

}
