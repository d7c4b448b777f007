package oracle.jdbc;

import java.sql.CallableStatement;

/**
 * Stand-in for the Oracle JDBC driver's call type: what prepareCall gives on a connection of the
 * stand-in driver, which hands the call on to HSQLDB.
 */
public interface OracleCallableStatement extends CallableStatement {
}
