package oracle.jdbc;

import java.sql.Connection;

/**
 * Stand-in for the Oracle JDBC driver's connection type; the stand-in driver
 * (oracle.jdbc.driver.OracleDriver) hands every connection on to HSQLDB.
 */
public interface OracleConnection extends Connection {

    /** Does nothing: the embedded engine has no row prefetch. */
    void setDefaultRowPrefetch(int rows);
}
