/*
 * Writes per-currency curve settings (source, basis, spread multiplier, limit divisor, move
 * tolerance) through stored procedures, and exposes store versions of the point and reference
 * helpers. Each public setter locks the shared connection and calls a private attempt method.
 * After an SQLException it retries once, provided the connection reports itself connected. Each
 * attempt prepares its callable statement lazily into a cached field, binds the currency and
 * value, executes, and commits only when the procedure's result parameter is null. onReconnect and
 * prepareStatements clear the cached statements so that the next attempt prepares them against the
 * current connection.
 */
package com.db.reflex.database.fwd.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.fwd.load.CurveConfigLoad;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.SQLException;

import oracle.jdbc.OracleCallableStatement;

import org.apache.log4j.Logger;

public class CurveConfigStoreImpl extends CurveConfigLoad implements CurveConfigStore
{
	private static final Logger log = Utils.getLogger(CurveConfigStoreImpl.class); 
  
	/**
	 * Each call string binds by name: position 1 is the currency, 2 the new value, and 3 an out
	 * VARCHAR that the procedure leaves null on success and fills with a message otherwise.
	 */
	protected static final String setCurveSourceString = 
	"{ call pkg_Forwards.SetCurveSource(p_ccy          =>?,\n" +
	"p_Source       =>?,\n" +
	"p_Result       =>?)}";

	protected static final String setCurveBasisString =
	"{ call pkg_Forwards.SetCurveBasis(p_ccy         =>?,\n" +
	"p_Basis       =>?,\n" +
	"p_Result      =>?)}";

	protected static final String setSpreadMultiplierString =
	"{ call pkg_Forwards.SetSpreadMultiplier(p_ccy           =>?,\n" +
	"p_SpreadMult    =>?,\n" +
	"p_Result        =>?)}";

	protected static final String setLimitDivisorString =
	"{ call pkg_Forwards.SetLimitDivisor(p_ccy           =>?,\n" +
	"p_LimitDiv      =>?,\n" +
	"p_Result        =>?)}";

	protected static final String setMoveToleranceString =
	"{ call pkg_Forwards.SetCurveMoveTolerance(p_ccy            =>?,\n" +
	"p_MoveTolerance  =>?,\n" +
	"p_Result         =>?)}";


	/**
	 * Cached statements stay null until first use and are reset to null by prepareStatements. Each
	 * belongs to the connection that was current when it was prepared, so they are cleared after a
	 * reconnect.
	 */
	protected OracleCallableStatement setCurveSource;
	protected OracleCallableStatement setCurveBasis;
    protected OracleCallableStatement setSpreadMultiplier;
    protected OracleCallableStatement setLimitDivisor;
    protected OracleCallableStatement setMoveTolerance;
    
	public CurveConfigStoreImpl(DBConnection conn)
	throws DBConnectException
	{
		// Replaces the inherited point and reference loaders with their store subclasses; the
		// casts in getCurveConfigPointStore and getCurveReferenceStore depend on these
		// assignments.
		super(conn);
		pointLoad = new CurveConfigPointStore(conn);
		refLoad = new CurveReferenceStore(conn);
	}
	public void onReconnect()
	throws DBConnectException
	{
		// Drops the cached statements; each is prepared again lazily on its next use against the
		// current connection. super also empties the inherited query cache.
		prepareStatements();
		super.onReconnect();
	}
    /**
     * Runs under the connection lock. On an SQLException it retries once, only if the connection
     * reports it is connected, and otherwise throws the first failure as a DBConnectException; a
     * second failure becomes a DBConnectException.
     */
    public void setCurveSource(String ccy, String source)
	throws DBConnectException, DBWriteException
	{
		synchronized(conn)
		{
			try
			{
				setCurveSourceAttempt(ccy, source);
			}
			catch(SQLException e)
			{
				try
				{
					log.warn("SQLException.  Reconnecting.", e);
					if (conn.isConnected(true)) setCurveSourceAttempt(ccy, source);
					else throw new DBConnectException(e);
				}
				catch (SQLException retryEx)
				{
					throw new DBConnectException(retryEx);
				}
			}
		}
	}
	/**
	 * Throws SQLException for the caller to retry, and DBWriteException when the procedure returns
	 * a message. setCurveSource does not catch the DBWriteException, so a rejected value is never
	 * retried. The commit runs only after a null result, so nothing is committed here for a
	 * rejected write.
	 */
	private void setCurveSourceAttempt(String ccy, String source)
	throws DBConnectException, SQLException, DBWriteException
	{
		// Prepared once per connection; the out parameter is registered before the first execute
		// and stays registered on the cached statement for later calls.
		if (null == setCurveSource)
		{
			setCurveSource = (OracleCallableStatement)conn.getConnection().prepareCall(setCurveSourceString);
			setCurveSource.registerOutParameter(3, oracle.jdbc.OracleTypes.VARCHAR);
		}
		setCurveSource.setString(1, ccy);
		setCurveSource.setString(2, source);
		setCurveSource.execute();
		String result = setCurveSource.getString(3);
		if (result != null) throw new DBWriteException(result);
		conn.getConnection().commit();
	}
    /**
     * Same locking and single retry as setCurveSource: an SQLException leads to one more attempt
     * only if isConnected(true) returns true, and any failure there is thrown as a
     * DBConnectException.
     */
    public void setCurveBasis(String ccy, String basis)
	throws DBConnectException, DBWriteException
	{
		synchronized(conn)
		{
			try
			{
				setCurveBasisAttempt(ccy, basis);
			}
			catch(SQLException e)
			{
				try
				{
					log.warn("SQLException.  Reconnecting.", e);
					if (conn.isConnected(true)) setCurveBasisAttempt(ccy, basis);
					else throw new DBConnectException(e);
				}
				catch (SQLException retryEx)
				{
					throw new DBConnectException(retryEx);
				}
			}
		}
	}
	private void setCurveBasisAttempt( String ccy, String basis)
	throws DBConnectException, SQLException, DBWriteException
	{
		if (null == setCurveBasis)
		{
			setCurveBasis = (OracleCallableStatement) conn.getConnection().prepareCall(setCurveBasisString);
			setCurveBasis.registerOutParameter(3, oracle.jdbc.OracleTypes.VARCHAR);
		}
		setCurveBasis.setString(1, ccy);
		setCurveBasis.setString(2, basis);
		setCurveBasis.execute();
		String result = setCurveBasis.getString(3);
		if (result != null) throw new DBWriteException(result);
		conn.getConnection().commit();
	}
    /**
     * Follows the setCurveSource lock-and-retry pattern, with the multiplier bound as a double in
     * position 2.
     */
    public void setSpreadMultiplier(String ccy, double spreadMult)
    throws DBConnectException, DBWriteException
    {
        synchronized(conn)
        {
            try
            {
                setSpreadMultiplierAttempt(ccy, spreadMult);
            }
            catch(SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) setSpreadMultiplierAttempt(ccy, spreadMult);
                    else throw new DBConnectException(e);
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }
    /**
     * Differs from setCurveSourceAttempt only in binding the value with setDouble.
     */
    private void setSpreadMultiplierAttempt(String ccy, double spreadMult)
	throws DBConnectException, SQLException, DBWriteException
	{
		if (null == setSpreadMultiplier)
		{
			setSpreadMultiplier = (OracleCallableStatement)conn.getConnection().prepareCall(setSpreadMultiplierString);
			setSpreadMultiplier.registerOutParameter(3, oracle.jdbc.OracleTypes.VARCHAR);
		}
		setSpreadMultiplier.setString(1, ccy);
		setSpreadMultiplier.setDouble(2, spreadMult);
		setSpreadMultiplier.execute();
		String result = setSpreadMultiplier.getString(3);
		if (result != null) throw new DBWriteException(result);
		conn.getConnection().commit();
	}

	/**
	 * Same lock-and-retry pattern; a DBWriteException from the procedure passes straight through
	 * without a retry.
	 */
	public void setLimitDivisor(String ccy, double limitDiv)
    throws DBConnectException, DBWriteException
    {
        synchronized(conn)
        {
            try
            {
                setLimitDivisorAttempt(ccy, limitDiv);
            }
            catch(SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) setLimitDivisorAttempt(ccy, limitDiv);
                    else throw new DBConnectException(e);
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }
    private void setLimitDivisorAttempt(String ccy, double limitDiv)
	throws DBConnectException, SQLException, DBWriteException
	{
		if (null == setLimitDivisor)
		{
			setLimitDivisor = (OracleCallableStatement)conn.getConnection().prepareCall(setLimitDivisorString);
			setLimitDivisor.registerOutParameter(3, oracle.jdbc.OracleTypes.VARCHAR);
		}
		setLimitDivisor.setString(1, ccy);
		setLimitDivisor.setDouble(2, limitDiv);
		setLimitDivisor.execute();
		String result = setLimitDivisor.getString(3);
		if (result != null) throw new DBWriteException(result);
		conn.getConnection().commit();
	}
    /**
     * Named setTolerance, but writes through SetCurveMoveTolerance via setMoveToleranceAttempt,
     * using the same lock-and-retry pattern.
     */
    public void setTolerance(String ccy, double moveTolerance)
    throws DBConnectException, DBWriteException
    {
        synchronized(conn)
        {
            try
            {
                setMoveToleranceAttempt(ccy, moveTolerance);
            }
            catch(SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (conn.isConnected(true)) setMoveToleranceAttempt(ccy, moveTolerance);
                    else throw new DBConnectException(e);
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }
    private void setMoveToleranceAttempt(String ccy, double moveTolerance)
	throws DBConnectException, SQLException, DBWriteException
	{
		if (null == setMoveTolerance)
		{
			setMoveTolerance = (OracleCallableStatement)conn.getConnection().prepareCall(setMoveToleranceString);
			setMoveTolerance.registerOutParameter(3, oracle.jdbc.OracleTypes.VARCHAR);
		}
		setMoveTolerance.setString(1, ccy);
		setMoveTolerance.setDouble(2, moveTolerance);
		setMoveTolerance.execute();
		String result = setMoveTolerance.getString(3);
		if (result != null) throw new DBWriteException(result);
		conn.getConnection().commit();
	}
    /**
     * Only clears all five cached statements; preparation itself happens lazily in each attempt
     * method. The body touches no connection, so it does not throw despite the declared
     * DBConnectException.
     */
    protected void prepareStatements()
	throws DBConnectException
	{
		setCurveSource = null;
		setCurveBasis = null;
        setSpreadMultiplier = null;
        setLimitDivisor = null;
        setMoveTolerance = null;
	}
	/**
	 * The casts hold because the constructor assigns store instances to pointLoad and refLoad.
	 */
	public CurveConfigPointStore getCurveConfigPointStore() { return (CurveConfigPointStore)pointLoad; }
	public CurveReferenceStore getCurveReferenceStore() { return (CurveReferenceStore)refLoad; }
}
