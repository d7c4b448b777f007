package oracle.jdbc;

import java.sql.Types;

/**
 * Stand-in for the Oracle JDBC driver's type codes, equal to java.sql.Types; the stand-in driver
 * hands on to HSQLDB.
 */
public class OracleTypes {

    public static final int VARCHAR = Types.VARCHAR;
}
