/*
 * Holds one database entry as a display flag string and a connection string.
 */
package com.db.reflex.database.connection;

class DatabaseInfo
{
    private String displayDatabaseNameYN;
    private String databaseConnectionString;

    public DatabaseInfo(String displayDatabaseNameYN, String databaseConnectionString)
    {
        this.displayDatabaseNameYN = displayDatabaseNameYN;
        this.databaseConnectionString = databaseConnectionString;
    }

    public boolean displayDatabaseName()
    {
        // Lowercase "y" also counts as yes; any other value, including an empty string, gives
        // false, and a null flag throws NullPointerException.
        return (displayDatabaseNameYN.equalsIgnoreCase("Y"));
    }

    public String getDatabaseConnectionString()
    {
        return databaseConnectionString;
    }
}
