/*
 * Lookups go first to the shared databaseProperties and fall back to the system property with the
 * same key. Every method is static, so every caller sees the same settings.
 */
package com.db.reflex.reflexIIutils;

import java.util.Properties;

/**
 * Application settings: the JVM's system properties, overlaid by the properties loaded from the
 * database (ApplicationConfigurationLoader, ApplicationDataLoad.loadConfiguration).
 */
public class Configuration {

    public static final String SCHEMA_OWNER = "reflex.database.schemaOwner";
    public static final String GUI_USER = "reflex.database.gui.user";
    public static final String GUI_PASSWORD = "reflex.database.gui.password";

    private static final Configuration instance = new Configuration();

    private static final Properties databaseProperties = new Properties();

    private Configuration() {
    }

    public static Configuration getInstance() {
        return instance;
    }

    /**
     * Returns the live Properties object, not a copy, so what loaders put into it is seen by every
     * later lookup.
     */
    public static Properties getConfigurationDatabaseProperties() {
        return databaseProperties;
    }

    public static String getProperty(String key) {
        String value = databaseProperties.getProperty(key);
        // A key set in both places takes the database value, so with x in the database and y as a
        // system property, x is returned.
        return (null != value) ? value : System.getProperty(key);
    }

    public static String getProperty(String key, String defaultValue) {
        String value = getProperty(key);
        return (null != value) ? value : defaultValue;
    }

    /**
     * A mandatory key that is not set throws; an optional one gives null.
     */
    public static String getProperty(String key, boolean mandatory) throws ConfigurationException {
        String value = getProperty(key);
        if (null == value && mandatory) {
            throw new ConfigurationException("Mandatory property " + key + " is not set");
        }
        return value;
    }

    public static int getPropertyAsInt(String key, int defaultValue) {
        String value = getProperty(key);
        // The value is trimmed first, and text that is not an integer throws NumberFormatException
        // instead of giving the default.
        return (null != value) ? Integer.parseInt(value.trim()) : defaultValue;
    }

    /**
     * Removes the key from both sources, so getProperty returns null for it afterwards.
     */
    public static void deleteProperty(String key) {
        databaseProperties.remove(key);
        System.clearProperty(key);
    }

    public static String getSchemaOwner() {
        return getProperty(SCHEMA_OWNER, "REFLEX");
    }

    public static String getReflexDatabaseGuiUser() {
        return getProperty(GUI_USER);
    }

    public static String getReflexDatabaseGuiPassword() {
        return getProperty(GUI_PASSWORD);
    }
}
