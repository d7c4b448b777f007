/*
 * Checks three static rules of DBConnectionParams without opening a connection: which aliases
 * count as live, when a password is derived from user and alias, and how the alias list is
 * filtered and ordered. The last test sets the database system property. The @After step clears it
 * so the configured alias cannot reorder the list in other tests.
 */
package com.db.reflex.database.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class DBConnectionParamsRulesTest {

    @After
    public void clearDatabase() {
        System.clearProperty("database");
    }

    @Test
    public void liveAliasesStartWithArmp1() {
        // An upper-case ARMP1X counts as live, while armp2 and the shorter arm do not.
        assertTrue(DBConnectionParams.isLiveDatabase("ARMP1X"));
        assertFalse(DBConnectionParams.isLiveDatabase("armp2"));
        assertFalse(DBConnectionParams.isLiveDatabase("arm"));
    }

    @Test
    public void passwordIsDerivedOnlyForNonLiveDatabases() {
        // A non-empty password is returned unchanged whatever the alias.
        assertEquals("secret", DBConnectionParams.autoSetPassword("secret", "bob", "dev1"));
        // An empty or null password on a non-live alias becomes user plus alias, so bob on dev1
        // gives bobdev1. A live alias such as armp1a gets back exactly what was passed: "" stays
        // "" and null stays null.
        assertEquals("bobdev1", DBConnectionParams.autoSetPassword("", "bob", "dev1"));
        assertEquals("bobdev1", DBConnectionParams.autoSetPassword(null, "bob", "dev1"));
        assertEquals("", DBConnectionParams.autoSetPassword("", "bob", "armp1a"));
        assertNull(DBConnectionParams.autoSetPassword(null, "bob", "armp1a"));
        String longUser = "abcdefghijklmnopqrstuvwxyz";
        // A 26-letter user on dev12 comes back as the user name alone, not as user plus alias.
        assertEquals(longUser, DBConnectionParams.autoSetPassword(null, longUser, "dev12"));
        assertNull(DBConnectionParams.autoSetPassword(null, null, "dev1"));
    }

    @Test
    public void aliasListIsSortedWithConfiguredDatabaseFirstAndHiddenAliasesLeftOut() {
        Map map = new HashMap();
        map.put("uat", new DatabaseInfo("Y", "jdbc:a"));
        map.put("dev", new DatabaseInfo("y", "jdbc:b"));
        map.put("prod", new DatabaseInfo("Y", "jdbc:c"));
        map.put("hidden", new DatabaseInfo("N", "jdbc:d"));
        // Entries flagged Y or y are kept in alphabetical order and the N entry is dropped.
        assertEquals(Arrays.asList("dev", "prod", "uat"), DBConnectionParams.createDatabaseAliasList(map));

        System.setProperty("database", "uat");
        // With database=uat set, the configured alias moves to the front and the others stay in
        // alphabetical order behind it.
        assertEquals(Arrays.asList("uat", "dev", "prod"), DBConnectionParams.createDatabaseAliasList(map));
    }
}
