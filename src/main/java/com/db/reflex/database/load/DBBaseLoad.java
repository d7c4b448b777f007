package com.db.reflex.database.load;

import com.db.reflex.common.exception.NoContextAttachedException;
import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.connection.defaultImpl.DBConnectionClientImpl;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.reflexIIutils.ReflexContext;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base class for all database loader classes.
 */
public class DBBaseLoad extends DBConnectionClientImpl
{
    /**
     * Shared by every loader subclass; close failures are logged here as warnings, never rethrown.
     */
    private static final Logger log = Utils.getLogger(DBBaseLoad.class);

    /**
     * Holds the statement of the most recent execute() call; close() closes it and removes it from
     * the cache.
     */
    protected PreparedStatement preparedStatement;

    protected ResultSet resultSet;

    /**
     * Statement cache keyed by name (execute() uses the SQL text as the name). It is created
     * lazily on first use and emptied on reconnect.
     */
    private HashMap preparedStatementMap;

    private ReflexContext context;

    /**
     * Constructor.
     */
    public DBBaseLoad(DBConnection conn) throws DBConnectException
    {
        super(conn);
    }

    /**
     * Constructor without a connection.
     */
    protected DBBaseLoad()
    {
    }

    /**
     * Returns the context injected into this loader.
     * @return ReflexContext the context injected into this loader
     */
    protected ReflexContext getContext()
    {
        // Fails fast with NoContextAttachedException instead of returning null, so callers never
        // see an unset context.
        if (!isContextAttached())
        {
            throw new NoContextAttachedException(getClass());
        }

        return context;
    }

    /**
     * Sets the context into this loader.
     * @param context a Reflex context
     */
    protected void setContext(ReflexContext context)
    {
        this.context = context;
    }

    /**
     * Returns true if the context is attached to this loader, false otherwise.
     * @return true if context it attached to this loader, false otherwise
     */
    public boolean isContextAttached()
    {
        return context != null;
    }

    /**
     * Close the current result set and prepared statement.
     */
    public void close()
    {
        // The result set is closed before its statement, the reverse of the order they were
        // opened.
        close(resultSet);
        close(preparedStatement);
    }

    /**
     * Close a result set.
     */
    public void close(ResultSet rs)
    {
        try
        {
            if (null != rs)
                rs.close();
        }
        catch (Throwable thr)
        {
            log.warn("Close of ResultSet failed", thr);
        }
    }

    /**
     * Close a prepared statement and drop it from the statement cache.
     */
    public void close(PreparedStatement preparedStatement)
    {
        try
        {
            if (null != preparedStatement)
                preparedStatement.close();

            // If no statement was ever prepared, preparedStatementMap is still null here. The
            // resulting exception is caught and logged as a close failure.
            Iterator iter = preparedStatementMap.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry item = (Map.Entry) iter.next();
                // Every cache entry holding this statement is dropped, so the next execute() of
                // the same SQL prepares a fresh one.
                if(item.getValue().equals(preparedStatement))
                {
                    iter.remove();
                }
            }
        }
        catch (Throwable thr)
        {
            log.warn("Close of PreparedStatement failed", thr);
        }
    }

    /**
     * Binds arguments to prepared statements.  Reconnects if there is an error (this is where
     * we get them).
     */
    protected void execute(String sql, String[] args)
        throws SQLException, DBConnectException
    {
        // Only the public entry point; the single retry is in executeAttempt.
        executeAttempt(sql, args);
    }

    /**
     * Simple function to execute a SQL statement.  Retries once if the first attempt fails and
     * the connection is still available.
     */
    private void executeAttempt(String sql, String[] args)
        throws DBConnectException, SQLException
    {
        try
        {
            // Any exception, not just SQLException, triggers the retry path.
            bindAndExecute(sql, args);
        }
        catch (Exception ex)
        {
            log.warn("First attempt failed", ex);
            // isConnected(true) is asked before retrying. When it returns false, the first error
            // is replaced by DBConnectException.
            if (!conn.isConnected(true))
            {
                throw new DBConnectException("Not connected to the database.");
            }
            // retry
            bindAndExecute(sql, args);
        }
    }

    /**
     * Simple function to bind and execute a SQL statement.  Throws an exception if the SQL
     * statement was invalid.
     */
    private void bindAndExecute(String sql, String[] args) throws SQLException,
        DBConnectException
    {
        // The SQL text itself is the cache key, so identical queries share one prepared statement.
        preparedStatement = getPreparedStatement(sql, sql);

        // Binding and executing under the connection lock stops another thread from rebinding the
        // shared statement between setString and executeQuery.
        synchronized (conn)
        {
            // JDBC parameters are 1-based, so args[0] binds to the first "?".
            for (int i = 0; i < args.length; i++)
                preparedStatement.setString(i + 1, args[i]);

            resultSet = preparedStatement.executeQuery();
        }
    }

    /**
     * Retrieve (if available) or create a prepared statement.
     *
     * @param name the name used to retrieve the existing statement (if there is one)
     * @param sql  the sql to prepare a statement with if we have to
     */
    protected PreparedStatement getPreparedStatement(String name, String sql)
            throws DBConnectException
    {
        PreparedStatement ps = null;
        // On the first call the map is created and the lookup is skipped, since it would always
        // miss.
        if (null == preparedStatementMap)
        {
            preparedStatementMap = new HashMap();
        }
        else
        {
            ps = (PreparedStatement) preparedStatementMap.get(name);
        }
        if (null != ps)
            return ps;

        try
        {
            ps = conn.getConnection().prepareStatement(sql);

            if (null == ps)
            {
                throw new DBConnectException(
                    "Failed to prepare statement " + name + ": " + sql);
            }

            // Cached only after a non-null prepare, so a failed prepare leaves no entry behind.
            preparedStatementMap.put(name, ps);
            return ps;
        }
        catch (SQLException ex)
        {
            throw new DBConnectException(ex);
        }
    }

    /**
     * Called after the database connection has been re-established.
     */
    public void onReconnect()
        throws com.db.reflex.database.exception.DBConnectException
    {
        // Statements prepared on the old connection are forgotten so that later calls prepare new
        // ones on the new connection.
        if (preparedStatementMap != null) {
            preparedStatementMap.clear();
        }
        super.onReconnect();
    }

    /**
     * Closes a {@link java.sql.Statement}, trapping (and simply logging) any exceptions.
     *
     * @param stmt Statement to be closed.
     */
    public static void closeQuietly(Statement stmt)
    {
        if(stmt != null)
        {
            try
            {
                stmt.close();
            }
            catch(SQLException e)
            {
                log.debug("Error closing Statement: " + e.getMessage());
            }
        }
    }

    /**
     * Closes a {@link java.sql.ResultSet}, trapping (and simply logging) any exceptions.
     *
     * @param rs ResultSet to be closed.
     */
    public static void closeQuietly(ResultSet rs)
    {
        if(rs != null)
        {
            try
            {
                rs.close();
            }
            catch(SQLException e)
            {
                log.debug("Error closing ResultSet: " + e.getMessage());
            }
        }
    }
}
