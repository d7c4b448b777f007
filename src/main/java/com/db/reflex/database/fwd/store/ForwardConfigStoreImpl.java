/*
 * Writes per-currency-pair forward settings by calling eight pkg_Forwards stored procedures, one
 * public setter each, with every setter backed by a private attempt method. Each setter holds the
 * shared connection's monitor and runs its attempt. On an SQLException it logs, checks the
 * connection with isConnected(true) and retries once, reporting any further failure as a
 * DBConnectException. Each attempt prepares its callable statement on first use, binds the pair
 * and the value, executes, and commits only when the procedure's out result is null. onReconnect
 * clears all cached statements through prepareStatements before delegating to super, so the next
 * attempts prepare against the current connection.
 */
package com.db.reflex.database.fwd.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.fwd.load.ForwardConfigLoad;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.SQLException;
import java.sql.Types;

import oracle.jdbc.OracleCallableStatement;

import org.apache.log4j.Logger;

public class ForwardConfigStoreImpl extends ForwardConfigLoad implements ForwardConfigStore
{
    private final static Logger log = Utils.getLogger(ForwardConfigStoreImpl.class);
    
    /**
     * The "=>" notation binds the procedure's arguments by name, but the "?" markers are still
     * numbered in text order, so p_ccyPair is index 1, the value is index 2 and p_Result is index
     * 3 in every string below.
     */
    protected final static String setMoveToleranceString = 
        "{ call pkg_Forwards.SetForwardMoveTolerance(p_ccyPair       =>?,\n" +
        "p_MoveTolerance =>?,\n" +
        "p_Result        =>?)}";

    protected final static String setTickSizeString = 
        "{ call pkg_Forwards.SetForwardTickSize(p_ccyPair      =>?,\n" +
        "p_TickSize     =>?,\n" +
        "p_Result       =>?)}";

    protected final static String setDecimalsString = 
        "{ call pkg_Forwards.SetForwardDecimals(p_ccyPair      =>?,\n" +
        "p_Decimals     =>?,\n" +
        "p_Result       =>?)}";

    protected final static String setBookString = 
        "{ call pkg_Forwards.SetForwardBook(p_ccyPair      =>?,\n" +
        "p_Book         =>?,\n" +
        "p_Result       =>?)}";

    protected final static String setSpreadMultString = 
        "{ call pkg_Forwards.SetForwardSpreadMult(p_ccyPair      =>?,\n" +
        "p_SpreadMult   =>?,\n" +
        "p_Result       =>?)}";

    protected final static String setLimitDivString = 
        "{ call pkg_Forwards.SetForwardLimitDiv(p_ccyPair      =>?,\n" +
        "p_LimitDiv     =>?,\n" +
        "p_Result       =>?)}";
    
    protected final static String setTradeableString = 
        "{ call pkg_Forwards.SetForwardTradeable(p_ccyPair      =>?,\n" +
        "p_tradeableYN  =>?,\n" +
        "p_Result       =>?)}";

    protected final static String setPublishedString = 
        "{ call pkg_Forwards.SetForwardPublished(p_ccyPair      =>?,\n" +
        "p_publishedYN  =>?,\n" +
        "p_Result       =>?)}";


    /**
     * Each statement stays null until its attempt method first runs, is then reused by later
     * calls, and goes back to null in prepareStatements.
     */
    protected OracleCallableStatement setMoveTolerance;
    protected OracleCallableStatement setTickSize;
    protected OracleCallableStatement setForwardDecimals;
    protected OracleCallableStatement setForwardBook;
    protected OracleCallableStatement setForwardSpreadMult;
    protected OracleCallableStatement setForwardLimitDiv;
    protected OracleCallableStatement setForwardTradeable;
    protected OracleCallableStatement setForwardPublished;

    /**
     * super(conn) runs first, then refLoad and limitLoad are replaced with store subclasses built
     * on the same DBConnection, which is what lets the two getters at the end cast them back.
     */
    public ForwardConfigStoreImpl(DBConnection conn) throws DBConnectException
    {
        super(conn);
        refLoad = new ForwardConfigReferenceStore(conn);
        limitLoad = new ForwardOverrideStore(conn);
    }

    /**
     * Drops the cached statements, each prepared again by its attempt method on the next call, and
     * lets super empty the inherited query cache.
     */
    public void onReconnect() throws DBConnectException
    {
        prepareStatements();
        super.onReconnect();
    }

    /**
     * Runs at most two attempts: a first SQLException triggers one retry if the connection checks
     * out, and a second SQLException ends the call.
     */
    public void setMoveTolerance(String ccyPair, double tolerance) throws DBConnectException, DBWriteException
    {
        // Locking on the shared DBConnection object keeps other writers on that connection out,
        // including ForwardOverrideStore saves, which lock the same object, while a statement is
        // bound, executed and committed.
        synchronized (conn)
        {
            try
            {
                setMoveToleranceAttempt(ccyPair, tolerance);
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    // If the connection cannot be re-established, the first failure is thrown as a
                    // DBConnectException.
                    if (conn.isConnected(true))
                    {
                        // The retry uses whatever is cached in setMoveTolerance; if that field was
                        // set back to null meanwhile, the attempt prepares a fresh statement on
                        // the current connection.
                        setMoveToleranceAttempt(ccyPair, tolerance);
                    }
                    else
                    {
                        throw new DBConnectException(e);
                    }
                }
                catch (SQLException retryEx)
                {
                    // Only the retry's exception is carried by the thrown DBConnectException; the
                    // first SQLException has already been logged above.
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    /**
     * Performs one write with no retry of its own; the calling setter catches its SQLException.
     */
    private void setMoveToleranceAttempt(String ccyPair, double tolerance)
        throws DBConnectException, SQLException, DBWriteException
    {
        // Preparation happens here rather than in the constructor, so a statement is only built on
        // a connection that is actually in use.
        if (null == setMoveTolerance)
        {
            setMoveTolerance =
                (OracleCallableStatement) conn.getConnection().prepareCall(setMoveToleranceString);
            // The out parameter is registered once, at preparation, and stays registered for every
            // reuse of the cached statement.
            setMoveTolerance.registerOutParameter(3, Types.VARCHAR);
        }

        setMoveTolerance.setString(1, ccyPair);
        setMoveTolerance.setDouble(2, tolerance);

        setMoveTolerance.execute();

        // A null result means the procedure succeeded; any text is the procedure's error message
        // and becomes the DBWriteException message.
        String result = setMoveTolerance.getString(3);
        if (result != null)
        {
            throw new DBWriteException(result);
        }
        // Reached only on success; when a DBWriteException is thrown, commit is skipped and this
        // method does not roll back.
        conn.getConnection().commit();
    }

    /**
     * Follows the same lock, single retry and exception mapping as setMoveTolerance, using
     * setTickSizeAttempt.
     */
    public void setTickSize(String ccyPair, double tickSize) throws DBConnectException, DBWriteException
    {
        synchronized (conn)
        {
            try
            {
                setTickSizeAttempt(ccyPair, tickSize);
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    // Same single retry as setMoveTolerance: a false isConnected result throws.
                    if (conn.isConnected(true))
                    {
                        setTickSizeAttempt(ccyPair, tickSize);
                    }
                    else
                    {
                        throw new DBConnectException(e);
                    }
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setTickSizeAttempt(String ccyPair, double tickSize)
        throws DBConnectException, SQLException, DBWriteException
    {
        if (null == setTickSize)
        {
            setTickSize =
                (OracleCallableStatement) conn.getConnection().prepareCall(setTickSizeString);
            setTickSize.registerOutParameter(3, Types.VARCHAR);
        }

        setTickSize.setString(1, ccyPair);
        setTickSize.setDouble(2, tickSize);

        setTickSize.execute();

        String result = setTickSize.getString(3);
        if (result != null)
        {
            throw new DBWriteException(result);
        }
        conn.getConnection().commit();
    }

    /**
     * Same pattern as the other setters, but the value is an int bound with setInt for p_Decimals.
     */
    public void setDisplayDecimals(String ccyPair, int decimals)
        throws DBConnectException, DBWriteException
    {
        synchronized (conn)
        {
            try
            {
                setDecimalsAttempt(ccyPair, decimals);
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                    {
                        setDecimalsAttempt(ccyPair, decimals);
                    }
                    else
                    {
                        throw new DBConnectException(e);
                    }
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setDecimalsAttempt(String ccyPair, int decimals)
        throws DBConnectException, SQLException, DBWriteException
    {
        if (null == setForwardDecimals)
        {
            setForwardDecimals =
                (OracleCallableStatement) conn.getConnection().prepareCall(setDecimalsString);
            setForwardDecimals.registerOutParameter(3, Types.VARCHAR);
        }

        setForwardDecimals.setString(1, ccyPair);
        // setInt matches the int argument; the other numeric setters bind with setDouble.
        setForwardDecimals.setInt   (2, decimals);

        setForwardDecimals.execute();

        String result = setForwardDecimals.getString(3);
        if (result != null)
        {
            throw new DBWriteException(result);
        }
        conn.getConnection().commit();
    }

    /**
     * Same pattern as the other setters, with the book passed as text in p_Book.
     */
    public void setBook(String ccyPair, String book) throws DBConnectException, DBWriteException
    {
        synchronized (conn)
        {
            try
            {
                setBookAttempt(ccyPair, book);
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                    {
                        setBookAttempt(ccyPair, book);
                    }
                    else
                    {
                        throw new DBConnectException(e);
                    }
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setBookAttempt(String ccyPair, String book)
        throws DBConnectException, SQLException, DBWriteException
    {
        if (null == setForwardBook)
        {
            setForwardBook = (OracleCallableStatement) conn.getConnection().prepareCall(setBookString);
            setForwardBook.registerOutParameter(3, Types.VARCHAR);
        }

        setForwardBook.setString(1, ccyPair);
        setForwardBook.setString(2, book    );

        setForwardBook.execute();

        String result = setForwardBook.getString(3);
        if (result != null)
        {
            throw new DBWriteException(result);
        }
        conn.getConnection().commit();
    }

    /**
     * Same lock and single-retry pattern, writing p_SpreadMult through setSpreadMultAttempt.
     */
    public void setSpreadMult(String ccyPair, double spreadMult)
        throws DBConnectException, DBWriteException
    {
        synchronized (conn)
        {
            try
            {
                setSpreadMultAttempt(ccyPair, spreadMult);
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                    {
                        setSpreadMultAttempt(ccyPair, spreadMult);
                    }
                    else
                    {
                        throw new DBConnectException(e);
                    }
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setSpreadMultAttempt(String ccyPair, double spreadMult)
        throws DBConnectException, SQLException, DBWriteException
    {
        if (null == setForwardSpreadMult)
        {
            setForwardSpreadMult =
                (OracleCallableStatement) conn.getConnection().prepareCall(setSpreadMultString);
            setForwardSpreadMult.registerOutParameter(3, Types.VARCHAR);
        }

        setForwardSpreadMult.setString(1, ccyPair);
        setForwardSpreadMult.setDouble(2, spreadMult);

        setForwardSpreadMult.execute();

        String result = setForwardSpreadMult.getString(3);
        if (result != null)
        {
            throw new DBWriteException(result);
        }
        conn.getConnection().commit();
    }

    /**
     * Same lock and single-retry pattern, writing p_LimitDiv through setLimitDivAttempt.
     */
    public void setLimitDiv(String ccyPair, double limitDiv)
        throws DBConnectException, DBWriteException
    {
        synchronized (conn)
        {
            try
            {
                setLimitDivAttempt(ccyPair, limitDiv);
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                    {
                        setLimitDivAttempt(ccyPair, limitDiv);
                    }
                    else
                    {
                        throw new DBConnectException(e);
                    }
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setLimitDivAttempt(String ccyPair, double limitDiv)
        throws DBConnectException, SQLException, DBWriteException
    {
        if (null == setForwardLimitDiv)
        {
            setForwardLimitDiv =
                (OracleCallableStatement) conn.getConnection().prepareCall(setLimitDivString);
            setForwardLimitDiv.registerOutParameter(3, Types.VARCHAR);
        }

        setForwardLimitDiv.setString(1, ccyPair);
        setForwardLimitDiv.setDouble(2, limitDiv);

        setForwardLimitDiv.execute();

        String result = setForwardLimitDiv.getString(3);
        if (result != null)
        {
            throw new DBWriteException(result);
        }
        conn.getConnection().commit();
    }

    /**
     * Same pattern, but the boolean is converted to a one-character flag before binding.
     */
    public void setTradeable(String ccyPair, boolean tradeable)
        throws DBConnectException, DBWriteException
    {
        synchronized (conn)
        {
            try
            {
                setTradeableAttempt(ccyPair, tradeable);
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                    {
                        setTradeableAttempt(ccyPair, tradeable);
                    }
                    else
                    {
                        throw new DBConnectException(e);
                    }
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setTradeableAttempt(String ccyPair, boolean tradeable)
        throws DBConnectException, SQLException, DBWriteException
    {
        if (null == setForwardTradeable)
        {
            setForwardTradeable =
                (OracleCallableStatement) conn.getConnection().prepareCall(setTradeableString);
            setForwardTradeable.registerOutParameter(3, Types.VARCHAR);
        }

        setForwardTradeable.setString(1, ccyPair);

        // The procedure takes a character flag rather than a boolean, so true is sent as "Y" and
        // false as "N".
        String tradeableYN = tradeable ? "Y" : "N";
        setForwardTradeable.setString(2, tradeableYN);

        setForwardTradeable.execute();

        String result = setForwardTradeable.getString(3);
        if (result != null)
        {
            throw new DBWriteException(result);
        }
        conn.getConnection().commit();
    }

    /**
     * Same pattern as setTradeable, writing p_publishedYN through setPublishedAttempt.
     */
    public void setPublished(String ccyPair, boolean published)
        throws DBConnectException, DBWriteException
    {
        synchronized (conn)
        {
            try
            {
                setPublishedAttempt(ccyPair, published);
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true))
                    {
                        setPublishedAttempt(ccyPair, published);
                    }
                    else
                    {
                        throw new DBConnectException(e);
                    }
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private void setPublishedAttempt(String ccyPair, boolean published)
        throws DBConnectException, SQLException, DBWriteException
    {
        if (null == setForwardPublished)
        {
            setForwardPublished =
                (OracleCallableStatement) conn.getConnection().prepareCall(setPublishedString);
            setForwardPublished.registerOutParameter(3, Types.VARCHAR);
        }

        setForwardPublished.setString(1, ccyPair);

        // Converted the same way as the tradeable flag: true becomes "Y" and false becomes "N".
        String publishYN = published ? "Y" : "N";
        setForwardPublished.setString(2, publishYN);

        setForwardPublished.execute();

        String result = setForwardPublished.getString(3);
        if (result != null)
        {
            throw new DBWriteException(result);
        }
        conn.getConnection().commit();
    }

    // Statements are prepared lazily on their next use
    protected void prepareStatements() throws DBConnectException
    {
        // onReconnect calls this before super.onReconnect, so every one of the eight fields is
        // null by the time the next setter runs.
        setMoveTolerance    = null;
        setTickSize         = null;
        setForwardDecimals  = null;
        setForwardBook      = null;
        setForwardSpreadMult= null;
        setForwardLimitDiv  = null;
        setForwardTradeable = null;
        setForwardPublished = null;
    }

    public ForwardConfigReferenceStore getForwardConfigReferenceStore()
    {
        // The cast holds because the constructor stored a ForwardConfigReferenceStore in refLoad;
        // if refLoad is later assigned another ForwardConfigLoad type, it throws
        // ClassCastException.
        return (ForwardConfigReferenceStore)refLoad;
    }

    public ForwardOverrideStore getForwardOverrideStore()
    {
        // Relies in the same way on the constructor having put a ForwardOverrideStore into
        // limitLoad.
        return (ForwardOverrideStore)limitLoad;
    }

}
