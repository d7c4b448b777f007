package com.db.reflex.database.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.ApplicationConfigurationLoad;
import com.db.reflex.reflexIIutils.ReflexContext;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Persists the application configuration for the context's application user and application
 * through stored procedures, replacing the stored set on each save.
 */
public class ApplicationConfigurationStore extends ApplicationConfigurationLoad
{
    private static final Logger log = Utils.getLogger(ApplicationConfigurationStore.class);
    protected static final String insertAppConfigString =
            "{ ? = call PKG_RMS_UTIL.insert_app_configuration(p_OracleAccount     =>?,\n" +
            "p_Application       =>?,\n" +
            "p_ParameterName     =>?,\n" +
            "p_ParameterText     =>?,\n" +
            "p_Result            =>?)}";
    protected static final String deleteAppConfigString =
            "{ call PKG_RMS_UTIL.delete_app_configuration(p_OracleAccount     =>?,\n" +
            "p_Application       =>?,\n" +
            "p_ParameterName     =>?,\n" +
            "p_Result            =>?)}";

    protected CallableStatement insertAppConfig;
    protected CallableStatement deleteAppConfig;
    boolean statementsPrepared = false;

    public ApplicationConfigurationStore(DBConnection connMan,ReflexContext ctx) throws DBConnectException
    {
        super(connMan,ctx);
    }

    /**
     * Makes the stored configuration match the given map: stored names absent from the map are
     * deleted first, then every entry in the map is inserted. Keys and values must be Strings or
     * the casts fail. Each step runs on its own, so a failure part way leaves the earlier deletes
     * and inserts in place.
     */
    public void saveAppConfig( HashMap config)throws DBConnectException, DBWriteException ,DBReadException
    {
        // first delete any stored entries which aren't in the new configuration
            HashMap old = getApplicationConfiguration();
            Iterator iter = old.keySet().iterator();

            while( iter.hasNext())
            {
                String paramName =( String) iter.next();
                 
                // Only names missing from the new map are deleted; names that stay are written
                // again by the insert loop below.
                if (!(config.containsKey(paramName)))
                {
                    deleteAppConfig(paramName); 
                }
            }
            Iterator entryIter = config.entrySet().iterator();
            while(entryIter.hasNext())
            {
                Map.Entry entry = (Map.Entry) entryIter.next();
                if (log.isDebugEnabled())
                {
                    log.debug("Saving ApplicationConfiguration entry \"" +entry+"\"");
                }
                insertAppConfig( (String) entry.getKey(), (String) entry.getValue());
            }
    }
    
    /**
     * Persists a single ApplicationConfiguration to the database. This is done
     * via a callable statement as all inserts of manual configurations must go
     * through the insert_app_configuration stored procedure.
	 * 
	 * @param paramName 
	 * @param paramText
     * @throws DBConnectException
     * @throws DBWriteException
     */
    public void insertAppConfig( String paramName,String paramText) throws DBConnectException, DBWriteException
    {
        
        // The shared prepared statements hold bound parameters between calls, so binding and
        // executing must not interleave with another thread using the same connection.
        synchronized (conn)
        {
        try
        {
            attemptInsert(paramName, paramText);
        }
        catch (SQLException e)
        {
            try 
            {
                log.warn("SQLException.  Reconnecting.", e);
                // Retries once only if the connection reports itself connected again; otherwise
                // the first SQLException is thrown as a connection problem.
                if (conn.isConnected( true))
                    attemptInsert(paramName, paramText);
                else
                    throw new DBConnectException(e);
            } 
            catch (SQLException retryEx) 
            {
                // A failure on the retry is reported as a connection problem, not a write problem.
                throw new DBConnectException(retryEx);
            }
        }
        }
    }	
    
    /**
     * Attempts to do the application configuration insert
     * @param paramName the name of the parameter to save
     * @param paramText the value of the parameter to save
     * @throws DBConnectException
     * @throws SQLException
     * @throws DBWriteException
     */
    private void attemptInsert(String paramName, String paramText) 
    throws DBConnectException, SQLException, DBWriteException
    {
        // Parameters 2 and 3 (user and application) and the out parameters are bound once here;
        // only the per-call name and text are bound below.
        prepareStatements();
        insertAppConfig.setString(4, paramName);
        insertAppConfig.setString(5, paramText);
        insertAppConfig.execute();
        // The function's return value is 0 on success; any other value means the message in out
        // parameter 6 describes the failure.
        int result = insertAppConfig.getInt(1);
        if (result != 0)
        {
            // there was an error inserting the application configuration
            String error = insertAppConfig.getString(6);
            throw new DBWriteException (error);
        }
    }
    
    
    /**
     * Deletes a single ApplicationConfiguration from the database. This is done
     * via a callable statement as all deletes of manual configurations must go
     * through the delete_app_configuration stored procedure.
     * 
     * @throws DBConnectException
     * @throws DBWriteException
     */
    public void deleteAppConfig( String paramName) throws DBConnectException, DBWriteException
    {
        
        synchronized (conn)
        {
        try
        {
             attemptDelete( paramName);
        }
        catch (SQLException e)
        {
            try 
            {
                log.warn("SQLException.  Reconnecting.", e);
                // Same single retry as the insert: without a reported reconnect the first
                // failure is thrown as a connection problem.
                if (conn.isConnected( true))
                    attemptDelete(paramName);
                else
                    throw new DBConnectException(e);
            } 
            catch (SQLException retryEx) 
            {
                throw new DBConnectException(retryEx);
            }
        }
        }
    }    
    
   
    
    /**
     * Attempts to do the application configuration delete
     * @throws DBConnectException
     * @throws SQLException
     * @throws DBWriteException
     */
    private void attemptDelete( String paramName)
    throws DBConnectException, SQLException, DBWriteException
    {
       
        prepareStatements();
        deleteAppConfig.setString(3, paramName);
        deleteAppConfig.execute();
        // The delete procedure returns no code; a non-null message in out parameter 4 is the only
        // sign of failure.
        String error = deleteAppConfig.getString(4);
        if(null != error)
        {
            // there was an error deleting the application configuration
            throw new DBWriteException (error);
        }
    }
    
    /**
     * Clearing the flag here and in onReconnect makes the next call prepare the statements again
     * on the new connection instead of reusing ones bound to the old one.
     */
    public void onDisconnect() throws DBConnectException
    {
        statementsPrepared = false;
        super.onDisconnect();
    }
    
    public void onReconnect() throws DBConnectException
    {
        statementsPrepared = false;
        super.onReconnect();
    }
    
 
     /** All SQL statements are prepared, parameters all bind and the out 
     * parameters all registered.  This has to be called when the connection is
     * established/re-established.
     */
    protected void prepareStatements() throws DBConnectException
    {
        // Prepared once per connection; the flag is reset by onDisconnect and onReconnect.
        if (statementsPrepared)
            return;
        try
        {
            Connection c = conn.getConnection();
            insertAppConfig = c.prepareCall( insertAppConfigString);
            deleteAppConfig = c.prepareCall( deleteAppConfigString);

            insertAppConfig.registerOutParameter(1, Types.INTEGER);
            insertAppConfig.registerOutParameter(6, Types.VARCHAR);
            deleteAppConfig.registerOutParameter(4, Types.VARCHAR);
            String username = getContext().getApplicationUser();
            String application = getContext().getApplicationName();
            // The user name is stored lower case, so a mixed-case user from the context maps to
            // the same rows.
            insertAppConfig.setString(2, username.toLowerCase());
            insertAppConfig.setString(3, application);
            deleteAppConfig.setString(1,username.toLowerCase());
            deleteAppConfig.setString(2, application);
            statementsPrepared = true;
        }
        catch (SQLException ex)
        {
            throw new DBConnectException(ex);
        }
    }
    
}
