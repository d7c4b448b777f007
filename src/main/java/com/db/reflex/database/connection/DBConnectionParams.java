package com.db.reflex.database.connection;

import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.ConfigurationException;
import com.db.reflex.reflexIIutils.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DBConnectionParams {
    private static Logger log = Utils.getLogger(DBConnectionParams.class);

    private String alias;

    private String databaseURL;

    private String databaseUser;

    private String databasePassword;

    public DBConnectionParams(String alias, String databaseURL, String databaseUser, String databasePassword) {
        this.alias = alias;
        this.databaseURL = databaseURL;
        this.databaseUser = databaseUser;
        this.databasePassword = databasePassword;
    }

    public String getAlias() {
        return alias;
    }

    public String getUsername() {
        return databaseUser;
    }

    public String getDatabaseURL() {
        return databaseURL;
    }

    public String getPassword() {
        return databasePassword;
    }

    //The flow is as follows
    //1. If reflex.database.user or reflex.database.password has been specified then use those instead of the global gui credentials
    //2. Check the user and database set. If they are not null then try and use this database and user.
    //2a. If the password has been set then do not deviate from password.
    //2a. If the password has been set but it is blank (0 characters long) then auto set the password.
    //3b. If the password has not been set then auto set the password.
    public static DBConnectionParams getDBConnectionParams() throws DBConnectException {
        // Username and alias are read first because the password fallback is derived from both.
        String dbUsername = getUsernameFromConfiguration();
        String dbAlias = getDatabaseFromConfiguration();
        String dbPassword = autoSetPassword(getPasswordFromConfiguration(), dbUsername, dbAlias);
        String dbURL = getDatabaseConnectionString(dbAlias);

        // The message masks any password, and reports the alias rather than the resolved
        // connection string.
        if (null == dbUsername || null == dbPassword || null == dbURL) {
            throw new DBConnectException("One or more database connection parameters are missing:\n\tUsername: " + dbUsername + "\n\tPassword: " + (null == dbPassword ? null : "******") + "\n\tDatabase: " + dbAlias);
        }

        return new DBConnectionParams(dbAlias, dbURL, dbUsername, dbPassword);
    }

    public static String getUsernameFromConfiguration() {
        return Configuration.getProperty("reflex.database.user", Configuration.getReflexDatabaseGuiUser());
    }

    public static String getPasswordFromConfiguration() {
        return Configuration.getProperty("reflex.database.password", Configuration.getReflexDatabaseGuiPassword());
    }

    public static String getDatabaseFromConfiguration() {
        return Configuration.getProperty("database");
    }

    /**
     * Only the first five characters are compared, case-insensitively, so any alias beginning with
     * armp1 counts as live. A null database throws.
     */
    public static boolean isLiveDatabase(String database) {
        if (database.length() >= 5) {
            return (0 == (database.substring(0, 5).compareToIgnoreCase("armp1")));
        } else {
            return false;
        }

    }

    /**
     * Non-empty passwords are returned unchanged. For live databases an empty or null password is
     * kept as is. Otherwise the result is user+database when their combined length is at most 30,
     * e.g. "bob"+"dev1" gives "bobdev1", or just user when longer. With a null user or database
     * the password passes through.
     */
    public static String autoSetPassword(String password, String user, String database) {
        if (null != user && null != database) {
            if (null != password) {
                if (0 != password.length()) {
                    return password;
                } else {
                    if (isLiveDatabase(database)) {
                        return password; //NEVER set live credentials automatically.
                    } else if ((user.length()) + (database.length()) <= 30) {
                        return user + database;
                    } else {
                        return user;  //Ensures that the password is never set to the database name.
                    }
                }
            } else //The password has not been set in reflex property files. If the database is live then give up otherwise make reasonable attempt at auto setting the password
            {
                if (isLiveDatabase(database)) {
                    return password; //NEVER set live credentials automatically.
                }

                if ((user.length()) + (database.length()) <= 30) {
                    return user + database;
                } else {
                    return user;
                }
            }
        } else //Without a user and a database there is nothing that can be auto set.
        {
            return password;
        }
    }

    public static String getDatabaseConnectionString(String databaseAlias) {
        HashMap databaseNameMap;

        try {

            // An alias containing '@' is taken as a full connection string and used directly,
            // skipping the properties lookup.
            if (databaseAlias.indexOf('@') >= 0) {
                return databaseAlias;
            }

            databaseNameMap = new HashMap();
            populateDatabaseNameMap(databaseNameMap);
            // An unknown alias makes get return null, so the cast call throws
            // NullPointerException; that is caught below and null is returned. Keys are lowercased
            // when stored, so the alias is lowercased to look them up.
            return ((DatabaseInfo) databaseNameMap.get(databaseAlias.toLowerCase())).getDatabaseConnectionString();
        } catch (Exception ex) {
            log.warn("Exception getting database connection string", ex);
            return null;
        }
    }

    /**
     * Each non-comment line has the form "name flag connection". Only the first character after
     * the whitespace is the display flag, and the rest is the connection string.
     */
    public static void populateDatabaseNameMap(HashMap databaseNameMap) throws Exception {
        InputStream dbProperties = null;
        BufferedReader brProperties;
        String line;
        int firstSpace;
        String databaseName;
        int nextNonSpace;
        String displayDatabaseName;
        String databaseConnectionString;

        try {
            dbProperties = DBConnectionParams.class.getClassLoader().getResourceAsStream("database.properties");

            if (null == dbProperties) {
                throw new FileNotFoundException();
            }

            brProperties = new BufferedReader(new InputStreamReader(dbProperties));

            while (null != (line = brProperties.readLine())) {
                line = line.trim();

                if ((0 == line.length()) || ('#' == line.charAt(0))) {
                    continue;
                }

                // A space is searched for before a tab, so a line using only tabs as separators
                // still parses.
                firstSpace = line.indexOf(" ");

                if (-1 == firstSpace) {
                    firstSpace = line.indexOf("\t");
                }

                if (-1 == firstSpace) {
                    continue;
                }

                databaseName = line.substring(0, firstSpace).trim();

                // armp1 entries are loaded only when jmsEnv is live.
                if ((!(isLiveJmsEnv())) && (databaseName.toLowerCase().startsWith("armp1"))) {
                    continue;
                }

                nextNonSpace = firstSpace + 1;

                // A line with nothing after the separating whitespace would run past the end here
                // and throw StringIndexOutOfBoundsException. The trim above guarantees at least
                // one non-whitespace character follows the name.
                while (Character.isWhitespace(line.charAt(nextNonSpace))) {
                    nextNonSpace++;
                }

                // The post-increment takes one character as the flag and moves the index to the
                // start of the connection string.
                displayDatabaseName = line.substring(nextNonSpace++, nextNonSpace);
                databaseConnectionString = line.substring(nextNonSpace).trim();
                databaseNameMap.put(databaseName.toLowerCase(), new DatabaseInfo(displayDatabaseName, databaseConnectionString));
            }
        } catch (FileNotFoundException ex) {
            throw new Exception("Cannot find database properties file so cannot login.  Exiting.");
        } catch (IOException ex) {
            throw new Exception("Cannot read database properties file (" + ex.getMessage() + ")" + "so cannot login.  Exiting.");
        } finally {
            if (null != dbProperties) {
                dbProperties.close();
            }
        }
    }

    /**
     * Returns the aliases whose flag is Y, sorted, with the configured database moved to the front
     * when it is present.
     */
    public static List createDatabaseAliasList(Map databaseNameMap) {
        List aliasList;
        String item;
        Iterator iter;

        aliasList = new LinkedList();
        iter = databaseNameMap.keySet().iterator();

        while (iter.hasNext()) {
            item = (String) iter.next();

            if (((DatabaseInfo) databaseNameMap.get(item)).displayDatabaseName()) {
                aliasList.add(item);
            }
        }

        Collections.sort(aliasList);
        try {
            if (Configuration.getProperty("database", false) != null) {
                String database = Configuration.getProperty("database");

                if (aliasList.contains(database)) {

                    aliasList.remove(database);

                    // The ConfigurationException is swallowed, so a missing property just leaves
                    // the list in plain sorted order.
                    aliasList.add(0, database);
                }
            }
        } catch (ConfigurationException ex) {
        }
        return aliasList;
    }

    /**
     * The comparison ignores case. When jmsEnv is unset it defaults to unknown, which counts as
     * not live.
     */
    public static boolean isLiveJmsEnv() {
        String environment = Configuration.getProperty("jmsEnv", "unknown");

        if (environment.equalsIgnoreCase("live")) {
            return true;
        }

        return false;
    }
}
