/*
 * Holds the elements converted by the descriptor in an Object array and serves them back through
 * java.sql.Array.
 */
package oracle.sql;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Map;

/**
 * Stand-in for the Oracle driver's collection value, for the stand-in driver that hands on to
 * HSQLDB: a java.sql.Array over boxed elements (nulls kept), which the engine takes as an IN value.
 */
public class ARRAY implements java.sql.Array {

    private final ArrayDescriptor descriptor;
    private final Object[] elements;

    public ARRAY(ArrayDescriptor descriptor, Connection connection, Object javaArray) throws SQLException {
        this.descriptor = descriptor;
        int length = (null == javaArray) ? 0 : Array.getLength(javaArray);
        elements = new Object[length];
        for (int i = 0; i < length; i++) {
            elements[i] = descriptor.convert(Array.get(javaArray, i));
        }
    }

    public long[] getLongArray() throws SQLException {
        long[] values = new long[elements.length];
        for (int i = 0; i < values.length; i++) {
            values[i] = (null == elements[i]) ? 0 : ((Number) elements[i]).longValue();
        }
        return values;
    }

    public String getBaseTypeName() {
        return descriptor.getName();
    }

    public int getBaseType() {
        String type = descriptor.getName().toUpperCase();
        return type.contains("VARCHAR") ? java.sql.Types.VARCHAR
            : (type.contains("DATE") ? java.sql.Types.TIMESTAMP : java.sql.Types.NUMERIC);
    }

    public Object getArray() {
        return elements.clone();
    }

    public Object getArray(Map<String, Class<?>> map) {
        return getArray();
    }

    public Object getArray(long index, int count) {
        Object[] part = new Object[count];
        System.arraycopy(elements, (int) index - 1, part, 0, count);
        return part;
    }

    public Object getArray(long index, int count, Map<String, Class<?>> map) {
        return getArray(index, count);
    }

    /**
     * The Oracle driver's ARRAY returns its elements as a result set, but all four of these
     * methods throw instead.
     */
    public ResultSet getResultSet() throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(long index, int count) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public ResultSet getResultSet(long index, int count, Map<String, Class<?>> map) throws SQLException {
        throw new SQLFeatureNotSupportedException();
    }

    public void free() {
    }
}
