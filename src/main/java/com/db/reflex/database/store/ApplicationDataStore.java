package com.db.reflex.database.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.data.ApplicationData;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.ApplicationDataLoad;
import com.db.reflex.reflexIIutils.ConfigurationException;
import com.db.reflex.reflexIIutils.MultiMap;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Persists application data rows for a named application through stored procedures; a parameter
 * name may carry several values, each with an order.
 */
public class ApplicationDataStore extends ApplicationDataLoad
{
    private static final Logger log = Utils.getLogger(ApplicationDataStore.class);
    protected static final String insertAppDataString =
            "{ call PKG_RMS_UTIL.insert_app_Data(p_Application       =>?,\n" +
            "p_ParameterName     =>?,\n" +
            "p_ParameterValue     =>?,\n" +
            "p_OrderField        =>?,\n" +
            "p_Result            =>?)}";
            
    protected static final String saveAppDataString =
        "{ call PKG_RMS_UTIL.save_app_Data(p_Application       =>?,\n" +
        "p_ParameterName     =>?,\n" +
        "p_ParameterText     =>?,\n" +
        "p_OrderField        =>?,\n" +
        "p_Result            =>?)}";
        
    protected static final String deleteAppDataString =
            "{ call PKG_RMS_UTIL.delete_app_data(p_Application       =>?,\n" +
            "p_ParameterName     =>?,\n" +
            "p_ParameterValue     =>?,\n" +
            "p_Result            =>?)}";
            

    protected CallableStatement insertAppData;
    protected CallableStatement saveAppData;
    protected CallableStatement deleteAppData;
    
    boolean statementsPrepared = false;

    public ApplicationDataStore(DBConnection connMan) throws DBException
    {
        super(connMan);
    }
    
    /**
     * Deletes stored rows not present in the new data, then inserts every entry of the map. Values
     * in the map must be ApplicationData.
     */
    public void saveAppData( String appName, Map config)throws DBConnectException, DBWriteException ,DBReadException
    {
            try 
            {
                // first delete any stored entries which aren't in the new data
                MultiMap old = loadm(appName);
                Iterator iter = old.entrySet().iterator();
                
                while( iter.hasNext())
                {
                    Map.Entry ent = (Map.Entry) iter.next();
                    String paramName =( String) ent.getKey();
            
                    ApplicationData data = (ApplicationData) ent.getValue();
                    String paramValue = data.getValue();
                
                    // The lookup is made with the ApplicationData value, not the parameter name,
                    // so this only matches if the map's keys compare equal to that object.
                    if (!(config.containsKey( data)))
                    {
                        deleteAppData( appName, paramName, paramValue);
                    }  
                }
            }
            catch (ConfigurationException ex)
            {
            }
            Iterator iter = config.entrySet().iterator();
            while(iter.hasNext())
            {
                Map.Entry entry = (Map.Entry) iter.next();
                if (log.isDebugEnabled())
                {
                    log.debug("Saving ApplicationData entry \"" +entry+"\"");
                }
                ApplicationData data = (ApplicationData) entry.getValue();
                insertAppData( appName, (String) entry.getKey(), data.getValue(),data.getOrder());
            }
    }
    
    /**
     * Persists a single ApplicationData to the database. This is done
     * via a callable statement as all inserts of application data must go
     * through the insert_app_Data stored procedure.
	 * 
	 * @param paramName 
	 * @param paramText
     * @throws DBConnectException
     * @throws DBWriteException
     */
    public void insertAppData( String appName,String paramName,String paramText,int orderField) throws DBConnectException, DBWriteException
    {
        
        synchronized (conn)
        {
        try
        {
            attemptInsert(appName, paramName, paramText,orderField);
        }
        catch (SQLException e)
        {
            try 
            {
                log.warn("SQLException.  Reconnecting.", e);
                // Retries once only after a reported reconnect; otherwise the first SQLException
                // is thrown as a connection problem.
                if (conn.isConnected( true))
                    attemptInsert(appName, paramName, paramText,orderField);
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
     * Attempts to do the application data insert
     * @param appName the application the data belongs to
     * @param paramName the name of the parameter to save
     * @param paramText the value of the parameter to save
     * @param orderField the order of the entry
     * @throws DBConnectException
     * @throws SQLException
     * @throws DBWriteException
     */
    private void attemptInsert(String appName, String paramName, String paramText, int orderField) 
    throws DBConnectException, SQLException, DBWriteException
    {
        prepareStatements();
        insertAppData.setString( 1, appName);
        insertAppData.setString( 2, paramName);
        insertAppData.setString( 3, paramText);
        insertAppData.setInt( 4, orderField);
        insertAppData.execute();
        // A non-null message in out parameter 5 means the insert failed.
        String result = insertAppData.getString( 5 );
        if( result != null )
        {
            // there was an error inserting the app data
            throw new DBWriteException (result);
        }
    }
    
    
    /**
     * Deletes a single ApplicationData from the database. This is done
     * via a callable statement as all deletes of application data must go
     * through the delete_app_data stored procedure.
     * 
     * @throws DBConnectException
     * @throws DBWriteException
     */
    public void deleteAppData( String appName, String paramName, String paramValue) throws DBConnectException, DBWriteException
    {
        
        synchronized (conn)
        {
        try
        {
             attemptDelete( appName, paramName,paramValue);
        }
        catch (SQLException e)
        {
            try 
            {
                log.warn("SQLException.  Reconnecting.", e);
                if (conn.isConnected( true))
                    attemptDelete(appName, paramName,paramValue);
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
     * Attempts to do the application data delete
     * @throws DBConnectException
     * @throws SQLException
     * @throws DBWriteException
     */
    private void attemptDelete( String appName, String paramName, String paramValue)
    throws DBConnectException, SQLException, DBWriteException
    {
       
        prepareStatements();
        deleteAppData.setString( 1, appName);
        deleteAppData.setString( 2, paramName);
        deleteAppData.setString( 3, paramValue);
        deleteAppData.execute();
        // A non-null message in out parameter 4 means the delete failed.
        String result = deleteAppData.getString( 4 );
        if( result != null )
        {
            // there was an error deleting the app data
            throw new DBWriteException (result);
        }
    }
    
    public void onDisconnect() throws DBConnectException
    {
        // Forces the statements to be prepared again on the next connection.
        statementsPrepared = false;
        super.onDisconnect();
    }
    
    public void onReconnect() throws DBConnectException
    {
        // The statements belong to the old connection, so they are prepared again on the new one.
        statementsPrepared = false;
        super.onReconnect();
    }
    
 
     /** All SQL statements are prepared and the out parameters all registered.
     * This has to be called when the connection is established/re-established.
     */
    protected void prepareStatements() throws DBConnectException
    {
        // Only the insert and delete statements are prepared; nothing here prepares the
        // save_app_Data call.
        if (statementsPrepared)
            return;
        try
        {
            Connection c = conn.getConnection();
            insertAppData = c.prepareCall( insertAppDataString);
            deleteAppData = c.prepareCall( deleteAppDataString);

            insertAppData.registerOutParameter(5, Types.VARCHAR);
            deleteAppData.registerOutParameter(4, Types.VARCHAR);
            statementsPrepared = true;
        }
        catch (SQLException ex)
        {
            throw new DBConnectException(ex);
        }
    }
    
}
