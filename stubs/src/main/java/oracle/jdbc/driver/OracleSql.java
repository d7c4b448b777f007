/*
 * Wraps a JDBC connection in proxies that rewrite Oracle-only SQL (named arguments, function call
 * escapes, two-table (+) joins) before passing calls on, and rewrap returned statements, metadata
 * and arrays with the same handler.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleConnection;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/**
 * Part of the stand-in for the Oracle JDBC driver: wraps an HSQLDB connection as an
 * OracleConnection and passes every SQL text through one translation of the three Oracle forms
 * the engine lacks (named parameters, function calls, the two-table (+) outer join). The one
 * statement that sets the session's date language is taken without reaching the engine, whose
 * dates are already in English.
 */
class OracleSql implements InvocationHandler {

    private static final Pattern NAMED = Pattern.compile("\\b\\w+\\s*=>\\s*");
    private static final Pattern FUNCTION =
        Pattern.compile("^\\s*\\{\\s*\\?\\s*=\\s*call\\s+([\\w.$]+)\\s*(?:\\((.*)\\))?\\s*\\}\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern OUTER_JOIN =
        Pattern.compile("\\bfrom\\s+(\\w+)\\s+(\\w+)\\s*,\\s*(\\w+)\\s+(\\w+)\\s+where\\s+(.*)$",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern WHERE_END =
        Pattern.compile("\\s(order|group)\\s+by\\s", Pattern.CASE_INSENSITIVE);
    private static final Pattern AND = Pattern.compile("\\s+and\\s+", Pattern.CASE_INSENSITIVE);
    private static final Pattern DATE_LANGUAGE =
        Pattern.compile("^\\s*alter\\s+session\\s+set\\s+nls_date_language\\b.*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private final Object target;
    private final Connection connection;

    private OracleSql(Object target, Connection connection) {
        this.target = target;
        this.connection = connection;
    }

    /**
     * The connection's own handler has no owner: the proxy itself is the connection its
     * statements and metadata give back.
     */
    static OracleConnection wrap(Connection connection) {
        return (OracleConnection) wrap(connection, OracleConnection.class, null);
    }

    /**
     * Translates the Oracle forms the engine lacks; any other text is returned as it is.
     */
    static String translate(String sql) {
        if (sql.contains("=>")) {
            sql = NAMED.matcher(sql).replaceAll("");
        }
        Matcher function = FUNCTION.matcher(sql);
        if (function.matches()) {
            String args = (null == function.group(2)) ? "" : function.group(2).trim();
            sql = "{ call " + function.group(1) + "(?" + (args.length() > 0 ? ", " + args : "") + ") }";
        }
        if (sql.contains("(+)")) {
            sql = translateOuterJoin(sql);
        }
        return sql;
    }

    private static String translateOuterJoin(String sql) {
        Matcher join = OUTER_JOIN.matcher(sql);
        if (!join.find()) {
            return sql;
        }
        String rest = join.group(5);
        String tail = "";
        Matcher end = WHERE_END.matcher(rest);
        if (end.find()) {
            tail = rest.substring(end.start());
            rest = rest.substring(0, end.start());
        }
        List<String> on = new ArrayList<String>();
        List<String> where = new ArrayList<String>();
        for (String term : AND.split(rest.trim())) {
            if (term.contains("(+)")) {
                on.add(term.replace("(+)", "").trim());
            } else if (term.trim().length() > 0) {
                where.add(term.trim());
            }
        }
        return sql.substring(0, join.start()) + "from " + join.group(1) + " " + join.group(2)
            + " left join " + join.group(3) + " " + join.group(4) + " on (" + String.join(" and ", on) + ")"
            + (where.isEmpty() ? "" : " where " + String.join(" and ", where)) + " " + tail;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        // The Oracle connection applies this prefetch setting to later statements, but here the
        // call is dropped and returns null.
        if (name.equals("setDefaultRowPrefetch")) {
            return null;
        }
        if (name.equals("equals")) {
            return proxy == args[0];
        }
        if (name.equals("hashCode")) {
            return System.identityHashCode(proxy);
        }
        Connection owner = (null == connection) ? (Connection) proxy : connection;
        if (name.equals("getConnection") && (null == args || 0 == args.length)) {
            return owner;
        }
        // Oracle runs ALTER SESSION SET NLS_DATE_LANGUAGE, but here the statement never reaches
        // the wrapped connection, and execute methods report false, 0 or null as if nothing ran.
        if (name.startsWith("execute") && null != args && args.length > 0 && args[0] instanceof String
            && DATE_LANGUAGE.matcher((String) args[0]).matches()) {
            return method.getReturnType() == boolean.class ? (Object) false
                : method.getReturnType() == int.class ? (Object) 0 : null;
        }
        if (null != args && args.length > 0 && args[0] instanceof String
            && (name.startsWith("prepare") || name.startsWith("execute") || name.equals("addBatch"))) {
            args[0] = translate((String) args[0]);
        }
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (InvocationTargetException ex) {
            throw ex.getCause();
        }
        if (result instanceof CallableStatement) {
            return wrap(result, OracleCallableStatement.class, owner);
        } else if (result instanceof PreparedStatement) {
            return wrap(result, PreparedStatement.class, owner);
        } else if (result instanceof Statement) {
            return wrap(result, Statement.class, owner);
        } else if (result instanceof DatabaseMetaData) {
            return wrap(result, DatabaseMetaData.class, owner);
        } else if (result instanceof java.sql.Array && !(result instanceof ARRAY)) {
            java.sql.Array array = (java.sql.Array) result;
            return new ARRAY(ArrayDescriptor.createDescriptor(array.getBaseTypeName(), owner), owner,
                array.getArray());
        }
        return result;
    }

    private static Object wrap(Object target, Class type, Connection owner) {
        return Proxy.newProxyInstance(OracleSql.class.getClassLoader(), new Class[] { type },
            new OracleSql(target, owner));
    }
}
