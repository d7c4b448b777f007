/*
 * Drives DBConnectionImpl through each way of connecting: by alias, by explicit URL, from system
 * properties, and through the static createAndConnect. It checks the client callbacks, the
 * refusals and the timed-in variant that restores a lost session. It also checks how
 * DBConnectionParams turns aliases and properties into connection strings and credentials. The
 * database, user and password properties are shared process-wide, and the @After step clears all
 * three. Without that, configuration left by one test would let getDBConnectionParams succeed in
 * the next, where a failure is expected.
 */
package com.db.reflex.database.connection.defaultImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.connection.DBConnectionClient;
import com.db.reflex.database.connection.DBConnectionParams;
import com.db.reflex.database.exception.DBConnectException;

public class DBConnectionImplTest {

    /**
     * This is the URL that the alias reflex resolves to, as
     * connectionStringsComeFromDatabaseProperties asserts.
     */
    static final String URL = "jdbc:oracle:thin:@localhost:1521:reflex";

    @After
    public void clearConfiguration() {
        System.clearProperty("database");
        System.clearProperty("reflex.database.user");
        System.clearProperty("reflex.database.password");
    }

    /**
     * Records callbacks in the order they arrive, so the test can compare the whole sequence at
     * once.
     */
    private static class Client implements DBConnectionClient {
        final List<String> events = new ArrayList<String>();

        public void onReconnect() {
            events.add("reconnect");
        }

        public void onDisconnect() {
            events.add("disconnect");
        }
    }

    /**
     * Passes only when connect throws DBConnectException and its message contains the given text.
     * An empty text therefore accepts any such failure.
     */
    private static void assertRefused(DBConnection conn, DBConnectionParams params, String message) {
        try {
            conn.connect(params);
            fail("connect should have been refused");
        } catch (DBConnectException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains(message));
        }
    }

    @Test
    public void connectsEveryWayAndTellsClients() throws Exception {
        DBConnectionImpl conn = new DBConnectionImpl();
        Client client = new Client();
        conn.registerClient(client);

        conn.connect("reflex", "user", "pw");
        assertTrue(conn.isConnected());
        assertEquals("reflex", conn.getAlias());
        // A connection opened by alias has auto-commit off, so writes through it need an explicit
        // commit.
        assertFalse(conn.getConnection().getAutoCommit());
        // A second connect on an instance that is already connected is refused, even with matching
        // parameters.
        assertRefused(conn, new DBConnectionParams("reflex", URL, "user", "pw"), "already in use");

        conn.disconnect();
        assertFalse(conn.isConnected());
        conn.reconnect();
        assertTrue(conn.isConnected());
        conn.disconnect();
        // Connecting and reconnecting both fire onReconnect, and disconnecting fires onDisconnect.
        // Two connect/disconnect cycles therefore give these four events in this order.
        assertEquals(List.of("reconnect", "disconnect", "reconnect", "disconnect"), client.events);

        // The four-argument form names the URL directly instead of looking up the alias.
        conn.connect("reflex", URL, "user", "pw");
        conn.disconnect();

        // The no-argument connect and createAndConnect read the alias, user and password from
        // these properties.
        System.setProperty("database", "reflex");
        System.setProperty("reflex.database.user", "user");
        System.setProperty("reflex.database.password", "pw");
        conn.connect();
        assertTrue(conn.isConnected());
        conn.disconnect();
        DBConnection created = DBConnectionImpl.createAndConnect();
        assertTrue(created.isConnected());
        created.disconnect();
    }

    @Test
    public void refusesMissingParametersAndAVersionOutOfRange() throws Exception {
        DBConnectionImpl conn = new DBConnectionImpl();
        // A null URL, a blank username and an empty password are each refused with a message
        // naming the missing parameter.
        assertRefused(conn, new DBConnectionParams("x", null, "user", "pw"), "databaseURL");
        assertRefused(conn, new DBConnectionParams("x", URL, " ", "pw"), "username");
        assertRefused(conn, new DBConnectionParams("x", URL, "user", ""), "password");
        // A URL that no driver accepts must fail, but no particular message is required.
        assertRefused(conn, new DBConnectionParams("x", "jdbc:none:x", "user", "pw"), "");

        // This raw connection bypasses DBConnectionImpl. It sets MinHiMajor to 9 on the Reflex row
        // of Version, so the version check inside connect rejects the database.
        Connection raw = java.sql.DriverManager.getConnection(URL, "user", "pw");
        Statement statement = raw.createStatement();
        statement.executeUpdate("update Version set MinHiMajor = 9 where Software = 'Reflex'");
        raw.commit();
        try {
            assertRefused(conn, new DBConnectionParams("reflex", URL, "user", "pw"), "Invalid version");
            // A failed version check leaves the instance disconnected rather than half-open.
            assertFalse(conn.isConnected());
        } finally {
            // Runs in finally so that MinHiMajor goes back to 1 even when an assertion fails;
            // otherwise every later connect in the suite would be refused.
            statement.executeUpdate("update Version set MinHiMajor = 1 where Software = 'Reflex'");
            raw.commit();
            raw.close();
        }
    }

    @Test
    public void mainConnectsAndDisconnects() {
        DBConnectionImpl.main(new String[0]);
        org.apache.log4j.LogManager.getRootLogger().setLevel(org.apache.log4j.Level.WARN);
    }

    @Test
    public void timedInConnectionRestoresAClosedOrDroppedConnection() throws Exception {
        // The instance is connected on construction, and getConnection is usable at once.
        TimedInDBConnection conn = new TimedInDBConnection(new DBConnectionParams("reflex", URL, "user", "pw"), 1);
        // Each onReconnect releases one permit. Each tryAcquire therefore waits, up to 10 seconds,
        // for exactly one restoration.
        final Semaphore restored = new Semaphore(0);
        conn.registerClient(new DBConnectionClient() {
            public void onReconnect() {
                restored.release();
            }

            public void onDisconnect() {
            }
        });
        // A local close makes the connection report closed, which the checker must notice.
        conn.getConnection().close();
        assertTrue("not restored after a local close", restored.tryAcquire(10, TimeUnit.SECONDS));
        assertTrue(conn.isConnected());

        // The server ends the session; locally the connection still looks open.
        Connection dropped = conn.getConnection();
        // Asks the server for this session's id, so that a second session can end it.
        ResultSet session = dropped.createStatement().executeQuery("call session_id()");
        session.next();
        Connection admin = java.sql.DriverManager.getConnection(URL, "user", "pw");
        // Ending the session from another connection leaves the local object unaware of the drop,
        // which the next assertion confirms.
        admin.createStatement().execute("alter session " + session.getLong(1) + " close");
        admin.close();
        // Because isClosed still reports false, restoration has to detect the drop some other way
        // than by a closed local connection.
        assertFalse(dropped.isClosed());
        assertTrue("not restored after a server-side drop", restored.tryAcquire(10, TimeUnit.SECONDS));
        assertTrue(conn.isConnected());
        // Restoration replaces the connection object instead of reviving the dropped one.
        assertTrue(dropped != conn.getConnection());
        // Stops the background checker thread so that it does not keep running after the test.
        conn.timeInChecker.interrupt();
    }

    @Test
    public void connectionStringsComeFromDatabaseProperties() throws Exception {
        assertEquals(URL, DBConnectionParams.getDatabaseConnectionString("reflex"));
        // A string that starts with @ is passed through unchanged instead of being looked up as an
        // alias.
        assertEquals("@host:1:sid", DBConnectionParams.getDatabaseConnectionString("@host:1:sid"));
        assertNull(DBConnectionParams.getDatabaseConnectionString("unknown"));

        // With no database property set, building parameters fails with a message that mentions
        // missing.
        try {
            DBConnectionParams.getDBConnectionParams();
            fail("no database configured");
        } catch (DBConnectException ex) {
            assertTrue(ex.getMessage().contains("missing"));
        }
        // No password property is set here, so the password is derived: user bob on alias reflex
        // gives bobreflex.
        System.setProperty("database", "reflex");
        System.setProperty("reflex.database.user", "bob");
        DBConnectionParams params = DBConnectionParams.getDBConnectionParams();
        assertEquals(URL, params.getDatabaseURL());
        assertEquals("bob", params.getUsername());
        assertEquals("bobreflex", params.getPassword());

        java.util.HashMap map = new java.util.HashMap();
        // Fills the map from the database properties; reflex is the only alias left in the
        // resulting list.
        DBConnectionParams.populateDatabaseNameMap(map);
        assertEquals(List.of("reflex"), DBConnectionParams.createDatabaseAliasList(map));
    }
}
