/*
 * toString walks the list from properties, skips null values and joins name=encoded-value pairs.
 * parse creates the object through its public no-argument constructor and sets each named property
 * by decoding the value and converting it with the wrapper type's valueOf. Both use the same
 * property list, so only properties with both a getter and a setter take part, and a property
 * skipped as null keeps its constructor default on parse.
 */
package com.db.reflex.messages.serialize;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes an object's bean properties (those with a getter and a setter) as name=value pairs
 * separated by ';', and builds an object back from such text. Values are URL-encoded, so ';' and
 * '=' in them do no harm; null values are left out. A property is a String or any type with a
 * static valueOf(String) (numbers, booleans, enums), primitives included. Faults are
 * RuntimeExceptions.
 */
public class NVPairSerialize {

    public static String toString(Object object, Class type) {
        StringBuilder text = new StringBuilder();
        try {
            for (PropertyDescriptor property : properties(type)) {
                Object value = property.getReadMethod().invoke(object);
                if (null != value) {
                    // The separator goes before every pair but the first, and a value such as
                    // x;y=z is written as x%3By%3Dz.
                    text.append(text.length() > 0 ? ";" : "").append(property.getName()).append('=')
                        .append(URLEncoder.encode(String.valueOf(value), StandardCharsets.UTF_8));
                }
            }
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot write a " + type.getName(), ex);
        }
        return text.toString();
    }

    public static Object parse(String text, Class type) {
        try {
            Object object = type.getConstructor().newInstance();
            List<PropertyDescriptor> properties = properties(type);
            // Empty pieces, such as those from empty text or a trailing ';', are skipped, so
            // parsing "" gives a freshly constructed object.
            for (String pair : text.split(";")) {
                if (pair.isEmpty()) {
                    continue;
                }
                // The limit of -1 keeps an empty value, so "a=" gives two parts and sets "", while
                // "a=b=c" gives three parts and is rejected below.
                String[] nameValue = pair.split("=", -1);
                PropertyDescriptor property = null;
                for (PropertyDescriptor p : properties) {
                    property = p.getName().equals(nameValue[0]) ? p : property;
                }
                if (null == property || nameValue.length != 2) {
                    throw new IllegalArgumentException("\"" + pair + "\" is no property of " + type.getName());
                }
                String value = URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8);
                // Wrapping turns a primitive such as int into Integer, whose valueOf exists, so
                // "7" becomes Integer 7, which invoke unboxes for an int setter. A bad number
                // throws inside invoke and ends up as the IllegalArgumentException below.
                Class valueType = MethodType.methodType(property.getPropertyType()).wrap().returnType();
                property.getWriteMethod().invoke(object, (valueType == String.class)
                    ? value : valueType.getMethod("valueOf", String.class).invoke(null, value));
            }
            return object;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalArgumentException("Cannot read \"" + text + "\" as a " + type.getName(), ex);
        }
    }

    private static List<PropertyDescriptor> properties(Class type) {
        List<PropertyDescriptor> properties = new ArrayList<PropertyDescriptor>();
        try {
            for (PropertyDescriptor p : Introspector.getBeanInfo(type, Object.class).getPropertyDescriptors()) {
                if (null != p.getReadMethod() && null != p.getWriteMethod()) {
                    properties.add(p);
                }
            }
        } catch (IntrospectionException ex) {
            throw new IllegalArgumentException(ex);
        }
        return properties;
    }
}
