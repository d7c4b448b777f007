/*
 * Checks the per-user configuration writes. ApplicationConfigurationStore replaces a user's whole
 * map on save, and ApplicationConfigurationLoad reads it back together with the DEFAULT user's
 * map, matching user names regardless of case. Two tests close the JDBC session under a store:
 * over UnrepairedConnection the next writes must fail with DBConnectException, and over
 * DBConnectionImpl writes carry on through the reopened session. The last test repeats the
 * replace-on-save check through ApplicationConfigurationRepositoryImpl over a data source.
 */
package com.db.reflex.database.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.db.reflex.database.ApplicationConfigurationRepositoryImpl;
import com.db.reflex.database.RMSDataSourceContextFactory;
import com.db.reflex.database.connection.UnrepairedConnection;
import com.db.reflex.database.connection.defaultImpl.DBConnectionImpl;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.ApplicationConfigurationLoad;
import com.db.reflex.reflexIIutils.ReflexContext;

public class ApplicationConfigurationTest {

    /**
     * Every context shares the application name, so tests differ only by user.
     */
    private static ReflexContext context(final String user) {
        return new ReflexContext() {
            public String getApplicationUser() {
                return user;
            }

            public String getApplicationName() {
                return "AppCfgApp";
            }
        };
    }

    /**
     * Pairs alternate as key, value; an odd count throws ArrayIndexOutOfBoundsException on the
     * last key.
     */
    private static HashMap map(String... keysAndValues) {
        HashMap map = new HashMap();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void storeSavesAndLoadReadsTheUsersAndTheDefaultConfiguration() throws Exception {
        DBConnectionImpl conn = new DBConnectionImpl();
        conn.connect("reflex", "user", "pw");
        ApplicationConfigurationStore store = new ApplicationConfigurationStore(conn, context("AppCfgUser"));
        store.saveAppConfig(map("x", "1", "y", "2"));
        // Replaces the first save: x is dropped, y becomes 3 and z is added.
        store.saveAppConfig(map("y", "3", "z", "4"));
        // The DEFAULT user's map is kept apart and read by getDefaultApplicationConfiguration.
        new ApplicationConfigurationStore(conn, context("DEFAULT")).saveAppConfig(map("x", "d"));

        // The upper-case user name still finds AppCfgUser's rows.
        ApplicationConfigurationLoad load = new ApplicationConfigurationLoad(conn, context("APPCFGUSER"));
        assertEquals(map("y", "3", "z", "4"), load.getApplicationConfiguration());
        assertEquals(map("x", "d"), load.getDefaultApplicationConfiguration());
        // x was removed by the second save, so deleting it is refused with DBWriteException rather
        // than ignored.
        try {
            store.deleteAppConfig("x");
            fail("x is no longer stored");
        } catch (DBWriteException expected) {
        }
        conn.disconnect();
    }

    @Test
    public void writesOnALostSessionThatCannotBeRepairedFail() throws Exception {
        UnrepairedConnection c = new UnrepairedConnection();
        c.connect("reflex", "user", "pw");
        ApplicationConfigurationStore store = new ApplicationConfigurationStore(c, context("AppCfgLostUser"));
        // Written while connected, before the session is lost.
        store.insertAppConfig("x", "1");
        c.getConnection().close();
        // UnrepairedConnection cannot reopen the session, so both insert and delete fail with
        // DBConnectException.
        assertThrows(DBConnectException.class, () -> store.insertAppConfig("y", "2"));
        assertThrows(DBConnectException.class, () -> store.deleteAppConfig("x"));
        c.disconnect();
    }

    @Test
    public void writesAfterAReconnectGoThroughTheNewSession() throws Exception {
        DBConnectionImpl conn = new DBConnectionImpl();
        conn.connect("reflex", "user", "pw");
        ApplicationConfigurationStore store = new ApplicationConfigurationStore(conn, context("AppCfgReconnectUser"));
        store.insertAppConfig("x", "1");
        conn.getConnection().close();
        // The writes after the close go through the reopened session: y stays, and z is inserted
        // and then deleted.
        store.insertAppConfig("y", "2");
        store.insertAppConfig("z", "3");
        store.deleteAppConfig("z");

        ApplicationConfigurationLoad load = new ApplicationConfigurationLoad(conn, context("AppCfgReconnectUser"));
        // x, written before the close, is missing from the result, while the writes made after the
        // reconnect are present.
        assertEquals(map("y", "2"), load.getApplicationConfiguration());
        conn.disconnect();
    }

    @Test
    public void repositoryReplacesTheWholeConfiguration() {
        ApplicationConfigurationRepositoryImpl repository = new ApplicationConfigurationRepositoryImpl();
        repository.setDataSource(RMSDataSourceContextFactory.createDataSource("reflex", "user", "pw", -1));
        // init is called after the data source is set.
        repository.init();
        repository.saveApplicationConfiguration("AppCfgRepoUser", "AppCfgApp", map("p", "1", "q", "2"));
        // The second save replaces the first map, so p is gone and q is 3.
        repository.saveApplicationConfiguration("AppCfgRepoUser", "AppCfgApp", map("q", "3"));
        assertEquals(map("q", "3"), repository.getApplicationConfiguration("AppCfgRepoUser", "AppCfgApp"));
    }
}
