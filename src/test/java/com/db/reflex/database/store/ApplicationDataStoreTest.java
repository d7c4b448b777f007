/*
 * Covers ApplicationDataStore: saving a map of ApplicationData for an application replaces its
 * earlier entries, and load returns each key's values as a list. When the JDBC session is closed,
 * writes over UnrepairedConnection fail with DBConnectException, while writes over
 * DBConnectionImpl go through the reopened session.
 */
package com.db.reflex.database.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.db.reflex.database.connection.UnrepairedConnection;
import com.db.reflex.database.connection.defaultImpl.DBConnectionImpl;
import com.db.reflex.database.data.ApplicationData;
import com.db.reflex.database.exception.DBConnectException;

public class ApplicationDataStoreTest {

    @Test
    public void savingReplacesTheStoredValues() throws Exception {
        DBConnectionImpl conn = new DBConnectionImpl();
        conn.connect("reflex", "user", "pw");
        ApplicationDataStore store = new ApplicationDataStore(conn);

        Map first = new HashMap();
        first.put("a", new ApplicationData("1", 1));
        first.put("b", new ApplicationData("2", 2));
        store.saveAppData("AppCfgStore", first);
        Map second = new HashMap();
        second.put("b", new ApplicationData("3", 5));
        second.put("c", new ApplicationData("4", 6));
        // Replaces the first map: a is dropped and b takes the new value and order.
        store.saveAppData("AppCfgStore", second);
        // Commits the saves before reading them back.
        conn.getConnection().commit();

        // The lower-case name finds rows saved under AppCfgStore.
        HashMap loaded = store.load("appcfgstore");
        assertEquals(2, loaded.size());
        // Each key maps to a list of values, compared by ApplicationData equality.
        assertEquals(Arrays.asList(new ApplicationData("3", 5)), loaded.get("b"));
        assertEquals(Arrays.asList(new ApplicationData("4", 6)), loaded.get("c"));
        conn.disconnect();
    }

    @Test
    public void writesOnALostSessionThatCannotBeRepairedFail() throws Exception {
        UnrepairedConnection c = new UnrepairedConnection();
        c.connect("reflex", "user", "pw");
        ApplicationDataStore store = new ApplicationDataStore(c);
        store.insertAppData("AppDataLost", "a", "1", 1);
        c.getConnection().close();
        // After the close neither insert nor delete can reach the database.
        assertThrows(DBConnectException.class, () -> store.insertAppData("AppDataLost", "b", "2", 2));
        assertThrows(DBConnectException.class, () -> store.deleteAppData("AppDataLost", "a", "1"));
        c.disconnect();
    }

    @Test
    public void writesAfterAReconnectGoThroughTheNewSession() throws Exception {
        DBConnectionImpl conn = new DBConnectionImpl();
        conn.connect("reflex", "user", "pw");
        ApplicationDataStore store = new ApplicationDataStore(conn);
        store.insertAppData("AppDataReconnect", "a", "1", 1);
        conn.getConnection().close();
        // These writes use the reopened session; c is inserted and then deleted.
        store.insertAppData("AppDataReconnect", "b", "2", 2);
        store.insertAppData("AppDataReconnect", "c", "3", 3);
        store.deleteAppData("AppDataReconnect", "c", "3");

        HashMap loaded = store.load("AppDataReconnect");
        // Only b is left: a, inserted before the close, is not found.
        assertEquals(1, loaded.size());
        assertEquals(Arrays.asList(new ApplicationData("2", 2)), loaded.get("b"));
        conn.disconnect();
    }
}
