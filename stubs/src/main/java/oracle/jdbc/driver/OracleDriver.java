/*
 * Unlike the Oracle driver, no server is reached: each database is an in-memory HSQLDB one that
 * lasts only as long as the JVM.
 */
package oracle.jdbc.driver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Stand-in for the Oracle JDBC driver: it accepts jdbc:oracle:thin:@HOST:PORT:SID and hands every
 * statement on to the embedded HSQLDB database SID, opened in Oracle syntax mode. Host and port are
 * not used, and the given user and password are not checked. The first open of a database in the
 * JVM runs /schema.sql from the classpath.
 */
public class OracleDriver implements Driver {

    private static final String PREFIX = "jdbc:oracle:thin:@";

    private static final Set<String> created = new HashSet<String>();

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    public boolean acceptsURL(String url) {
        // Only the thin form is accepted, while the Oracle driver also takes other jdbc:oracle:
        // URLs such as OCI ones.
        return null != url && url.startsWith(PREFIX);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String sid = url.substring(url.lastIndexOf(':') + 1).trim();
        Connection connection = DriverManager.getConnection(
            "jdbc:hsqldb:mem:" + sid + ";sql.syntax_ora=true;hsqldb.tx=mvcc", "SA", "");
        synchronized (created) {
            if (created.add(sid)) {
                try {
                    runSchema(connection);
                } catch (SQLException ex) {
                    created.remove(sid);
                    connection.close();
                    throw ex;
                }
            }
        }
        return OracleSql.wrap(connection);
    }

    /**
     * Runs the statements of /schema.sql, separated by lines holding only '/'.
     */
    private static void runSchema(Connection connection) throws SQLException {
        InputStream in = OracleDriver.class.getResourceAsStream("/schema.sql");
        if (null == in) {
            return;
        }
        StringBuilder sql = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
             Statement statement = connection.createStatement()) {
            String line;
            while (null != (line = reader.readLine())) {
                if (line.trim().equals("/")) {
                    execute(statement, sql.toString());
                    sql.setLength(0);
                } else if (!line.trim().startsWith("--")) {
                    sql.append(line).append('\n');
                }
            }
            execute(statement, sql.toString());
        } catch (java.io.IOException ex) {
            throw new SQLException("Cannot read schema.sql", ex);
        }
        connection.commit();
    }

    private static void execute(Statement statement, String sql) throws SQLException {
        if (0 != sql.trim().length()) {
            try {
                statement.execute(sql);
            } catch (SQLException ex) {
                throw new SQLException(ex.getMessage() + " in schema.sql: " + sql, ex);
            }
        }
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        // Reports false, whereas the Oracle driver reports itself JDBC compliant.
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
