package com.db.reflex.database.connection.defaultImpl;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.connection.DBConnectionClient;
import com.db.reflex.database.connection.DBConnectionParams;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.reflexIIutils.BuildInfo;
import com.db.reflex.reflexIIutils.Status;
import com.db.reflex.reflexIIutils.Utils;
import com.db.reflex.reflexIIutils.Version;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import oracle.jdbc.OracleConnection;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/*
 * Provides direct access to the database, handling connection and disconnection.
 */
public class DBConnectionImpl implements DBConnection
{
    private static Logger log = Utils.getLogger(DBConnectionImpl.class);
    
    static {
        // Initialise the Oracle driver once
        try
        {
            // Loading the driver class registers it with DriverManager; without it getConnection
            // below cannot resolve Oracle URLs, so the whole process exits if it is absent.
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException ex) {
            log.fatal("Make sure ojdbc.jar of classes12 is on the CLASSPATH", ex);
            System.exit(-1);
        }
    }
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    protected Connection conn = null;                // The connection to the database
    protected DBConnectionParams params;             // All the params used to connect 
    protected String detailedAccess = null;          // (optional) further access requirements. 
    protected ArrayList clients = null;
    
    // When set, the Reflex version check is skipped on connect.
    private boolean connectToReflex = false;
    ///////////////////////////////////////////////////////////////////////////////////////////
    
    public static DBConnection createAndConnect() throws DBConnectException {
        DBConnection dbConn = new DBConnectionImpl();
        dbConn.connect();
        return dbConn;
    }
    
    public DBConnectionImpl() {
        clients = new ArrayList();
    }
    
    // the finalizer makes the assumption that disconnect() doesn't do anything that requires
    // garbage collection.
    protected void finalize() throws Throwable {
        try {
            log.debug("DBConnectionImpl finalizer disconnecting.");
            disconnect();
        }
        finally {
            super.finalize();
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////   
    // Getters
    ///////////////////////////////////////////////////////////////////////////////////////////
    public String getDetailedAccessPermissions() { return detailedAccess; }
    
    // N.B. all public connect/reconnect methods end up calling connect(DBConnectionParams).  So 
    // validate the parameters there, rather than having to validate them in all
    // the public connecty/reconnecty methods
    
    /**
     * Parameters are generally self-explanatory - actually connects to the database.
     */
    public int connect(String alias, String databaseURL, String username, String password) throws DBConnectException
    {
        return connect(new DBConnectionParams(alias, databaseURL, username, password));
    }
    
    /**
     * You just provide the name or alias of the database and the username password;
     * the connection string is looked up from the alias.
     */
    public int connect(String alias, String username, String password) throws DBConnectException {
        String dbString = DBConnectionParams.getDatabaseConnectionString(alias);
        return connect(alias, dbString, username, password);
    }
    
    /**
     * This method extracts all the database parameters.
     */
    public int connect() throws DBConnectException
    {
        return connect(DBConnectionParams.getDBConnectionParams());
    }
    
    /**
     * This method makes the connection to the database.
     * It uses the Connection params class to determine how the database should be accessed.
     */
    public int connect(DBConnectionParams params) throws DBConnectException
    {        
        // A live connection must be disconnected first; calling connect twice throws rather than
        // leaking the first connection. Note this check may itself drop a closed connection.
        if (isConnected())
        {
            throw new DBConnectException("Connection already in use by user '" + params.getUsername() + "'" +
                    " to database '" + params.getDatabaseURL() + "'");
        }
         
        // validate params
        if (params.getDatabaseURL() == null || params.getDatabaseURL().trim().length() == 0)
        {
            throw new DBConnectException("Invalid or missing databaseURL parameter.");
        }
        
        if (params.getUsername() == null || params.getUsername().trim().length() == 0)
        {
            throw new DBConnectException("Invalid or missing username parameter.");
        } 
        
        if (params.getPassword() == null || params.getPassword().trim().length() == 0)
        {
            throw new DBConnectException("Invalid or missing password parameter.");
        } 
                
        // Store the params in case reconnect() needs them.
        this.params = params;
                
        try     // Try to connect using the default connect string
        {            
            Status.set("Connecting to database");
            attemptConnect(params);
        }
        catch (SQLException ex)     // failed on default attempt
        {            
            try 
            {
               // Try to connect using a dedicated server connection.
                // This is only done for error code 17002.
                if (17002 != ex.getErrorCode()) throw new SQLException("");
               
                Status.set("MTS connection failed: trying to connect using dedicated connection");
                
                String database = params.getAlias();
                
                // Ensure we don't get recursion.
                if (database.indexOf("_") != -1)
                {
                    throw new SQLException(""); 
                }                    
                
                log.warn("Failed to connect using default connection.  Trying dedicated.");
                database = database + "_dedicated";
                // Only the alias and URL change; the username and password are the ones that were
                // just validated.
                DBConnectionParams dedicatedParams = new DBConnectionParams(database, 
                        DBConnectionParams.getDatabaseConnectionString(database), params.getUsername(), params.getPassword());
                
                attemptConnect(dedicatedParams);
            }
            catch (SQLException secondAttemptEx)
            {
                log.error("Original SQLException", ex);
                // An empty message marks the placeholder exceptions thrown above, which carry no
                // information of their own.
                if (secondAttemptEx.getMessage().length() > 0)
                {
                    log.error("Second attempt SQLException", secondAttemptEx);
                }
                
                System.err.println("Original SQLException");
                ex.printStackTrace();
                if (secondAttemptEx.getMessage().length() > 0)
                {
                    System.err.println("Second attempt SQLException");
                    secondAttemptEx.printStackTrace();
                }
                
                // When no second attempt was made, the original error is wrapped in place of the
                // placeholder.
                throw new DBConnectException(secondAttemptEx.getMessage().length() > 0 ? secondAttemptEx : ex);
            }
        }
        
        // Runs before the version check so every later query in the session reads dates with the
        // same language.
        setDateLanguage();
        
        int days = 0;
        
        // The version check runs only while connectToReflex is false, and nothing in this class
        // sets it to true.
        if (!connectToReflex)
        {
            if (!isVersionOK()) 
            { 
                // A refused version leaves no open connection, so a later connect() call is not
                // rejected as already connected.
                disconnect();
                 
                throw new DBConnectException("Invalid version of Reflex.");
            }
        }
        
        // Ensure autocommit is disabled
        try { 
            // Callers rely on manual commit; if this fails the connection is closed rather than
            // handed out in autocommit mode.
            conn.setAutoCommit(false);
            ((OracleConnection)conn).setDefaultRowPrefetch(100);
        } catch (Exception ex) {
            disconnect();
            throw new DBConnectException("Failed to disable autocommit on the connection.");
        }
        
        // Clients are told only after a fully set up connection, so a failure above never reaches
        // onReconnect.
        Iterator it = clients.iterator();
        while (it.hasNext())
        {
            DBConnectionClient client =  (DBConnectionClient) it.next();
            client.onReconnect();
        }
        
        // Always returns 0; nothing in this method changes days.
        return days;
    }
    
    /**
     * This method makes one attempted connection to the database.
     * It uses the Connection params class to determine how the database should be accessed.
     */
    public void attemptConnect(DBConnectionParams params) throws SQLException
    {
        log.debug("Connecting to database '" + params.getDatabaseURL() + "' as user '" + params.getUsername() + "'");
        // Overwrites conn without closing any earlier connection; connect() only gets here once
        // isConnected() has reported none.
        conn = DriverManager.getConnection(params.getDatabaseURL(), params.getUsername(), params.getPassword());
        log.debug("Connected to database '" + params.getDatabaseURL() + "' as user '" + params.getUsername() + "'");
    }
    
    // simple isConnected.  Doesn't attempt to reconnect
    public boolean isConnected()
    {
        boolean connected = false;
        
        try
        {
            // Reconnect is false, so the inner call cannot throw in practice; any exception is
            // only logged and false is returned.
            connected = isConnected(false, true);
        }
        catch(DBConnectException dbce)
        {
            // theoretically, shouldn't be called if we don't want a reconnect.
            log.error("DBConnectException", dbce);
        }
        
        return connected;
    }
    
    public boolean isConnected(boolean reconnect) throws DBConnectException
    {
        return isConnected(reconnect, true);
    }
    
    /**
     * Determines whether or not there is an active and valid connection to the database. 
     * If required, attempts to reconnect automatically.
     * The test is quite a valid test, just simply trying to execute SQL.
     * The parameters allow the reconnect if needed, and control whether or not problems
     * are logged.
     * @param reconnect will the method attempt to reconnect to the database if it's not connected
     * @param logProblems will the method log problems found while testing the connection?
     * @return boolean indicating the connection simply exists.
    */  
    public boolean isConnected(boolean reconnect, boolean logProblems) throws DBConnectException
    {
        Statement stat = null;
        String sql;
        boolean connected = true;    // assume true for now
        
        // A closed connection, or one that fails isClosed, is dropped.
        try {
            if (conn != null)
            {
                // A closed connection is set to null here, so callers such as getConnection()
                // treat it as never opened.
                if (conn.isClosed()) { 
                    conn = null;
                }
            }
        } catch (SQLException e) {
            conn = null;
            log.debug("Exception on isClosed (DBConnectionImpl::isConnected(boolean, boolean))");
        }
        
        if (conn == null)   // no connection - return false
        {
            connected = false;
            log.debug("No cached connection to database");
            
            if (reconnect)  // is it valid to attempt reconnect?  If so, do it
            {
                reconnect();
                connected = true;
            }
        }
        else  // have a connection - but is it valid?
        {
            try
            {
                log.debug("Testing connection");
                
                // A round trip to the server catches connections dropped at the network level,
                // which isClosed() does not detect.
                stat = conn.createStatement();
                sql = "select 'X' from dual";
                stat.executeQuery(sql);
            }
            catch (Throwable thr)  // SQL exception or exception means connection is not valid
            {
                if(logProblems) log.warn("Not connected to database", thr); 
                
                // The failed connection is closed first, so reconnect() does not open a new one over
                // it.
                if (reconnect)  // is it valid to attempt reconnect?  If so, do it
                {
                    try {
                        conn.close();
                    } catch (SQLException e) {
                        if(logProblems) log.warn("Failed to close connection", e);
                    }
                    reconnect();
                }
                else
                {
                    connected = false;
                }
            }
            finally {
                try {
                    // The result set is not closed separately; closing the statement is left to
                    // close it as well.
                    if (null != stat) stat.close();
                } catch (Throwable thr) {
                    if(logProblems) log.warn("Failed to close statement", thr);
                }
            }
        }
        
        return connected;
    };
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    // Disconnection
    ///////////////////////////////////////////////////////////////////////////////////////////
    
    // Disconnects from the database.
    public void disconnect()
    {
        if (conn != null)
        {
            try 
            {
                log.debug("User '" + params.getUsername() + "' disconnecting from database '" + params.getDatabaseURL() + "'");
                
                // Passing false, false avoids a reconnect and avoids logging warnings for a
                // connection that is already dead; one whose test fails is still closed.
                if (isConnected(false, false) || conn != null) {
                    conn.close();
                }
                else {
                    log.debug("Already disconnected from the database.  Not trying again.");
                }
                
                // Set to null after close(), or when the connection was already closed, so a later
                // connect() is allowed.
                conn = null;
                    
                log.debug("User '" + params.getUsername() + "' disconnected from database '"+ params.getDatabaseURL() + "'");
            }
            catch (Exception ex)
            {
                log.warn("Failed to disconnect cleanly from the database", ex);
            }
            
            // Clients are told only when a connection existed; disconnecting twice does not notify
            // them again.
            try
            {
                // One failing client stops the loop, so the clients after it are not notified.
                Iterator it = clients.iterator();
                while (it.hasNext())
                {
                    DBConnectionClient client =  (DBConnectionClient) it.next();
                    client.onDisconnect();
                }
            }
            catch (Exception ex)
            {
                log.warn("Client failed to disconnect cleanly from the database", ex);
            }
        }
    }

    /**
     * Reconnects to the database, using the most recently used set of 
     * connection parameters.
     */
    public void reconnect() throws DBConnectException {
        // With no earlier params, the defaults from DBConnectionParams are used.
        if (params == null) {
            connect(); 
        }
        else {
            connect(params.getAlias(), params.getDatabaseURL(), params.getUsername(), params.getPassword());
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    
    ///////////////////////////////////////////////////////////////////////////////////////////
    // Access permission checking and logging
    ///////////////////////////////////////////////////////////////////////////////////////////
    // This method will check user access
    // if it is not allowed then it returns false.
    
    protected boolean isUserAllowedAccess(String username, String applicationName, StringBuffer detailedAccess)
    {
        log.debug("Checking user access permissions for user '" + username + "'" + " to application '" + applicationName + "'");
        
        boolean isAllowed = false;
        PreparedStatement stat = null;
        ResultSet rs = null;
        
        try
        {

            Status.set("Checking access permissions"); 
            
            // The descending sort over the concatenated account and application puts specific rows
            // before '*' wildcards, so the most specific detail is appended first. Every allowed
            // row adds its detail, with no separator.
            String query = "select\n" +
                        "OracleAccount,  Application,  AllowedYN,  DetailedAccess\n" + 
                        "from FullUserAccess\n" + 
                        "where\n" +
                        "( OracleAccount = '*' or upper(OracleAccount) = ? )" + 
                            "and " + 
                        "( Application = '*' or Application = ?) " + 
                        "order by OracleAccount || Application desc";
            stat = conn.prepareStatement(query);
            stat.setString(1, username.toUpperCase());
            stat.setString(2, applicationName);
            rs = stat.executeQuery();

            while(rs.next())
            {
                String yn = rs.getString("AllowedYN");
                
                // A null AllowedYN throws here; the catch then returns whatever access was found
                // up to that point.
                if (yn.equalsIgnoreCase("Y"))
                {
                    isAllowed = true;
                    
                    String detail = rs.getString("DetailedAccess");
                    
                    if (detail != null) // higher ranking items will be closer to the beginning of the buffer
                    {
                        detailedAccess.append(detail);
                    }
                }
            }          
        }
        catch (Exception ex)
        {
            log.error("Exception whilst checking access permissions. ", ex);
        }
        finally {
            try {
                // rs or stat can still be null if an earlier step failed; the resulting
                // NullPointerException is caught and only logged.
                rs.close();
            } catch (Throwable thr) {
                log.warn("Failed to close result set", thr);
            }
         
            try {
                stat.close();
            } catch (Throwable thr) {
                log.warn("Failed to close prepared statement", thr);
            }
        }
         
        if (isAllowed)
            log.debug("User '" + username +  "' has valid access permissions for application '" + applicationName + "'");
        else
            log.debug("User '" + username + "' not permissioned for application '" + applicationName + "'");

        return isAllowed;
    }
   
    // This method will check Reflex version
    // if it is not OK then a message will be logged.
    protected boolean isVersionOK() {
        log.debug("Checking version of Reflex.");
        
        boolean versionOk = false;
        Statement stat = null;
        ResultSet rs = null;
            
        try {
            Status.set("Checking for valid software version");
            
            stat = conn.createStatement();
            String sql = "select " +
                            " MinHiMajor," +
                            "MinLoMajor," +
                            "MinHiMinor," +
                            "MinLoMinor," +
                            "MaxHiMajor," +
                            "MaxLoMajor," +
                            "MaxHiMinor," +
                            "MaxLoMinor" +
                            " from " +
                            "   Version" + 
                            " where " +
                            "  Software = 'Reflex'";
            
            rs = stat.executeQuery(sql);
            
            if (rs.next()) {
                String build = BuildInfo.getVersion();
                
                // A build reporting 0.0.0 bypasses the database range completely.
                if (build.equalsIgnoreCase("0.0.0")) {
                    log.warn("Version information is 0.0.0 - assuming local run so allowing connection.");
                    versionOk = true;
                }
                else { 
                    Version buildVersion = new Version(build);
                    
                    Version minDatabase = new Version(
                            rs.getInt("MinHiMajor"), 
                            rs.getInt("MinLoMajor"), 
                            rs.getInt("MinHiMinor"), 
                            rs.getInt("MinLoMinor")
                    );
                    
                    Version maxDatabase = new Version(
                            rs.getInt("MaxHiMajor"), 
                            rs.getInt("MaxLoMajor"), 
                            rs.getInt("MaxHiMinor"), 
                            rs.getInt("MaxLoMinor")
                    );
                    
                    // Both bounds are inclusive: a build equal to the minimum or the maximum
                    // passes.
                    versionOk = (!minDatabase.greaterThan(buildVersion) && !buildVersion.greaterThan(maxDatabase));
                }
            }   
            else {
                // Only the first Reflex row is read; any further rows are ignored.
                log.warn("No Reflex version information in the database.  Not allowing connection.");
                versionOk = false;
            }  
        }
        catch (Exception ex) {
            log.error("Exception whilst checking Reflex version.", ex);
        }
        finally {
            try {
                rs.close();
            } catch (Throwable thr) {
                log.warn("Failed to close result set", thr);
            }
         
            try {
                stat.close();
            } catch (Throwable thr) {
                log.warn("Failed to close prepared statement", thr);
            }
        }
            
        return versionOk;
    } 
    
    protected void setDateLanguage() {
        // This reruns the test query; if the connection is not live, the language is left
        // unchanged and nothing reports it.
        if (isConnected()) {
            Statement stat = null;
            try {
                stat = conn.createStatement();
                String sql = "Alter session set NLS_DATE_LANGUAGE='AMERICAN'";
                stat.executeQuery(sql);
            } catch (Exception ex) {
                log.error("Failed to set date language, spot value dates may be read wrongly.", ex);
            } finally {
                try {
                    if (null != stat) stat.close();
                } catch (Throwable thr) {
                    log.warn("Failed to close statement", thr);
                }
            }
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    
    public void registerClient(DBConnectionClient client)
    {
        // Duplicates are ignored, so a client is notified once per event no matter how often it is
        // registered.
        if (!clients.contains(client))
            clients.add(client);
    }
    
    public void unregisterClient(DBConnectionClient client)
    {
        clients.remove(client);
    }
    
    public Connection getConnection() throws DBConnectException
    {
        if (conn == null)
        {
            // Throws DBConnectException rather than returning null when reconnecting fails.
            reconnect();
        }
        
        return conn;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////
    
    public String getAlias()
    {
        // Throws NullPointerException until connect has been called at least once.
        return params.getAlias();
    }
    
    /**
     * Test method for connecting to the database
     */
    public static void main(String[] args)
    {
        Properties props = new Properties();
        
        props.put("log4j.rootCategory", "DEBUG, A1");
        props.put("log4j.appender.A1", "org.apache.log4j.ConsoleAppender");
        props.put("log4j.appender.A1.layout", "org.apache.log4j.TTCCLayout");
        PropertyConfigurator.configure(props);
        
        DBConnection con = new DBConnectionImpl();
            
        try
        {  
            con.connect("rmsuat", "jdbc:oracle:thin:@dbhost.example:1521:rmsuat", "dbuser", "<PASSWORD>");
            con.disconnect();
        }
        catch (Exception ex)
        {
            System.out.flush();
            ex.printStackTrace();
            System.exit(-1);
        }
    }
}
