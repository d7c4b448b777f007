/*
 * Opens connections through DriverManager on the set URL and closes all it opened on close().
 */
package oracle.jdbc.pool;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Oracle driver's connection cache: it opens connections through DriverManager on
 * its URL (the stand-in driver, which hands on to HSQLDB), and closes those still open on close().
 */
public class OracleConnectionCacheImpl {

    private String url;
    private String user;
    private String password;
    private int maxLimit;
    private PrintWriter logWriter;
    private int loginTimeout;
    private final List<Connection> opened = new ArrayList<Connection>();

    public OracleConnectionCacheImpl() throws SQLException {
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The limit is stored but never enforced here, unlike the Oracle cache, which caps its
     * connections.
     */
    public void setMaxLimit(int maxLimit) {
        this.maxLimit = maxLimit;
    }

    public Connection getConnection() throws SQLException {
        return getConnection(user, password);
    }

    public synchronized Connection getConnection(String user, String password) throws SQLException {
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException ex) {
            throw new SQLException(ex);
        }
        Connection connection = DriverManager.getConnection(url, user, password);
        opened.add(connection);
        return connection;
    }

    public synchronized void close() throws SQLException {
        for (Connection connection : opened) {
            connection.close();
        }
        opened.clear();
    }

    public PrintWriter getLogWriter() {
        return logWriter;
    }

    public void setLogWriter(PrintWriter logWriter) {
        this.logWriter = logWriter;
    }

    public int getLoginTimeout() {
        return loginTimeout;
    }

    public void setLoginTimeout(int loginTimeout) {
        this.loginTimeout = loginTimeout;
    }
}
