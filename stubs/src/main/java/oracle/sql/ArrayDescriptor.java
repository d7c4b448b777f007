package oracle.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Stand-in for the Oracle driver's collection type descriptor, for the stand-in driver that hands
 * on to HSQLDB: it keeps the type's name, from which the element type follows.
 */
public class ArrayDescriptor {

    private final String name;

    private ArrayDescriptor(String name) {
        this.name = name;
    }

    /**
     * Nothing is looked up in the database, so an unknown type name never throws as in Oracle.
     */
    public static ArrayDescriptor createDescriptor(String name, Connection connection) throws SQLException {
        return new ArrayDescriptor(name);
    }

    public String getName() {
        return name;
    }

    /**
     * Converts one element to the type the name gives: text, a timestamp or a number.
     */
    Object convert(Object element) {
        String type = name.toUpperCase();
        if (null == element) {
            return null;
        }
        if (type.contains("VARCHAR")) {
            return element.toString();
        }
        if (type.contains("DATE") || type.contains("TIMESTAMP")) {
            return (element instanceof java.util.Date)
                ? new java.sql.Timestamp(((java.util.Date) element).getTime()) : element;
        }
        if (element instanceof Number) {
            return (type.contains("FLOAT") || type.contains("DOUBLE"))
                ? (Object) Double.valueOf(((Number) element).doubleValue()) : element;
        }
        return element;
    }
}
