/*
 * Exercises the forward stores against one connection, which is opened before each test and closed
 * after it. The tests cover curve configuration, forward-point configuration, book settings,
 * broker RICs and saved curves. Fixture rows go in through the sql helper. Each test then writes
 * through a store's setters or savers and reads the result back through the same store, checking
 * defaults, ordering and nulls. One test swaps in UnrepairedConnection to show that writes on a
 * lost session fail. Another disconnects and reconnects to show that existing store instances keep
 * working.
 */
package com.db.reflex.database.fwd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.db.reflex.database.connection.UnrepairedConnection;
import com.db.reflex.database.connection.defaultImpl.DBConnectionImpl;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.fwd.load.BookSetting;
import com.db.reflex.database.fwd.load.FwdBrokerRicLoad;
import com.db.reflex.database.fwd.load.BookSettingLoad;
import com.db.reflex.database.fwd.load.SavePoint;
import com.db.reflex.database.fwd.load.SavedCurve;
import com.db.reflex.database.fwd.load.SavedCurveLoad;
import com.db.reflex.database.fwd.store.CurveConfigStoreImpl;
import com.db.reflex.database.fwd.store.ForwardConfigStoreImpl;
import com.db.reflex.messages.fwdmessages.ConfigPoint;
import com.db.reflex.messages.fwdmessages.CurveConfig;
import com.db.reflex.messages.fwdmessages.CurvePoint;
import com.db.reflex.messages.fwdmessages.ForwardConfig;
import com.db.reflex.messages.fwdmessages.ForwardOverride;
import com.db.reflex.messages.fwdmessages.ForwardPoint;
import com.db.reflex.messages.fwdmessages.NewForwardRate;
import com.db.reflex.messages.fwdmessages.Tenor;
import com.db.reflex.reflexIIutils.MultiMap;

/** Jobs 22-25 on the stand-in; every key starts with FW, used by no other area. */
public class ForwardsTest {

    private DBConnectionImpl conn;

    @Before
    public void connect() throws Exception {
        conn = new DBConnectionImpl();
        conn.connect("reflex", "user", "pw");
    }

    @After
    public void disconnect() {
        conn.disconnect();
    }

    /**
     * Runs every statement on one Statement, then commits. The commit is needed because
     * DBConnectionImpl turns auto-commit off, and without it the fixture rows would not be
     * committed before the stores read them.
     */
    private void sql(String... statements) throws Exception {
        try (Statement s = conn.getConnection().createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
        conn.getConnection().commit();
    }

    /**
     * Parses in GMT with English month names, so a text like 15-Sep-2026 gives the same instant
     * whatever the machine's default locale and zone. Tenor dates are compared with equals on
     * getDate, so that instant must match what the stores read back.
     */
    private static Date date(String text) throws Exception {
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        return df.parse(text);
    }

    @Test
    public void job22CurveConfigIsChangedAndReadBack() throws Exception {
        // Both rows are inserted with only a currency, so every other column takes its table
        // default.
        sql("insert into FwdCurveConfig (Ccy) values ('FWA')", "insert into FwdCurveConfig (Ccy) values ('FWB')");
        CurveConfigStoreImpl store = new CurveConfigStoreImpl(conn);
        // An unknown currency gives null rather than an exception.
        assertNull(store.getCurveConfig("FWZ"));
        CurveConfig fresh = store.getCurveConfig("FWA");
        // A fresh row reads as spread multiplier 1.0, limit divisor 1.0 and an empty, non-null
        // points array.
        assertEquals(1.0, fresh.getSpreadMult(), 0);
        assertEquals(1.0, fresh.getLimitDiv(), 0);
        assertEquals(0, fresh.getPoints().length);

        store.setCurveSource("FWA", "BROKER");
        // The basis is set as the text 365 and read back as the int 365.
        store.setCurveBasis("FWA", "365");
        store.setSpreadMultiplier("FWA", 2.5);
        store.setLimitDivisor("FWA", 4.0);
        store.setTolerance("FWA", 0.75);
        Tenor sep = new Tenor(date("15-Sep-2026"), 90, "3M");
        // The points are saved as 3M and then ON. They read back with ON first, the earlier by
        // both date and day count, so the saved order is not what getPoints returns.
        store.getCurveConfigPointStore().saveCurveConfigPoints("FWA", new ConfigPoint[] {
            new ConfigPoint(sep, true, 1.5, 100.0), new ConfigPoint(new Tenor(date("16-Jun-2026"), 0, "ON"), false, 0.5, 10.0) });
        store.getCurveReferenceStore().saveCurveReferenceRate("FWA", new CurvePoint[] { new CurvePoint(sep, 1.2345) });

        CurveConfig c = store.getCurveConfig("FWA");
        assertEquals("BROKER", c.getSource());
        assertEquals(365, c.getBasis());
        assertEquals(2.5, c.getSpreadMult(), 0);
        assertEquals(4.0, c.getLimitDiv(), 0);
        assertEquals(0.75, c.getMoveTolerance(), 0);
        ConfigPoint[] points = c.getPoints();
        assertEquals("ON", points[0].getTenor().getName());
        assertFalse(points[0].isEnabled());
        assertEquals(sep.getDate(), points[1].getTenor().getDate());
        assertEquals(90, points[1].getTenor().getDayCount());
        assertTrue(points[1].isEnabled());
        assertEquals(1.5, points[1].getSpread(), 0);
        assertEquals(100.0, points[1].getLimit(), 0);
        // The reference point keeps its tenor name and mid exactly as saved.
        assertEquals(sep.getDate(), c.getReference()[0].getTenor().getDate());
        assertEquals("3M", c.getReference()[0].getTenor().getName());
        assertEquals(1.2345, c.getReference()[0].getMid(), 0);

        // Keyed by currency so each row can be checked without relying on the order loadAll
        // returns.
        HashMap<String, CurveConfig> all = new HashMap<String, CurveConfig>();
        for (CurveConfig each : store.loadAll()) {
            all.put(each.getCcy(), each);
        }
        assertEquals(2, all.get("FWA").getPoints().length);
        assertEquals(1.0, all.get("FWB").getSpreadMult(), 0);
        // loadAll gives null points for a currency that has none, whereas getCurveConfig gave FWA
        // an empty array before any points were saved.
        assertNull(all.get("FWB").getPoints());
    }

    @Test
    public void curveMultipliersKeepTheOtherValueAndOnlyTheCurrentRowIsRead() throws Exception {
        sql("insert into FwdCurveConfig (Ccy, Source) values ('FWC', 'S')");
        CurveConfigStoreImpl store = new CurveConfigStoreImpl(conn);
        // The divisor is set once and the multiplier twice. Reading back must show the latest
        // multiplier, 5.0, beside the untouched divisor, 3.0.
        store.setLimitDivisor("FWC", 3.0);
        store.setSpreadMultiplier("FWC", 2.0);
        store.setSpreadMultiplier("FWC", 5.0);
        CurveConfig c = store.getCurveConfig("FWC");
        assertEquals(5.0, c.getSpreadMult(), 0);
        assertEquals(3.0, c.getLimitDiv(), 0);
        // After three setter calls on FWC, loadAll must still yield a single FWC entry.
        int rows = 0;
        for (CurveConfig each : store.loadAll()) {
            rows += "FWC".equals(each.getCcy()) ? 1 : 0;
        }
        assertEquals(1, rows);
    }

    @Test
    public void settersRefuseAnUnknownKey() throws Exception {
        // A setter on a currency with no row throws DBWriteException naming the currency, rather
        // than inserting a new row.
        try {
            new CurveConfigStoreImpl(conn).setCurveSource("FWY", "S");
            fail();
        } catch (DBWriteException ex) {
            assertTrue(ex.getMessage().contains("No forward curve config for FWY"));
        }
        try {
            new ForwardConfigStoreImpl(conn).setBook("FWYUSD", "B");
            fail();
        } catch (DBWriteException ex) {
            assertTrue(ex.getMessage().contains("No forward point config for FWYUSD"));
        }
    }

    @Test
    public void storesReadAgainAfterAReconnect() throws Exception {
        // The row exists before either store is created, so both can read it immediately.
        sql("insert into FwdCurveConfig (Ccy, Source) values ('FWD', 'S')",
            "insert into FwdPointConfig (CcyPair, Book) values ('FWDUSD', 'B')");
        CurveConfigStoreImpl curves = new CurveConfigStoreImpl(conn);
        ForwardConfigStoreImpl forwards = new ForwardConfigStoreImpl(conn);
        curves.getCurveConfig("FWD");
        forwards.getForwardConfig("FWDUSD");
        // The same store instances are used before and after the disconnect/reconnect, and both
        // reads must succeed.
        conn.disconnect();
        conn.reconnect();
        assertEquals("S", curves.getCurveConfig("FWD").getSource());
        assertEquals("B", forwards.getForwardConfig("FWDUSD").getBook());
    }

    @Test
    public void job23ForwardPointConfigIsChangedAndReadBack() throws Exception {
        sql("insert into FwdPointConfig (CcyPair) values ('FWAUSD')", "insert into FwdPointConfig (CcyPair) values ('FWBUSD')");
        ForwardConfigStoreImpl store = new ForwardConfigStoreImpl(conn);
        // An unknown pair gives null.
        assertNull(store.getForwardConfig("FWZUSD"));
        ForwardConfig fresh = store.getForwardConfig("FWAUSD");
        // A fresh pair row reads as tradeable, not published, and spread multiplier 1.0.
        assertTrue(fresh.isTradeable());
        assertFalse(fresh.isPublished());
        assertEquals(1.0, fresh.getSpreadMult(), 0);

        store.setMoveTolerance("FWAUSD", 0.5);
        store.setTickSize("FWAUSD", 0.01);
        store.setDisplayDecimals("FWAUSD", 4);
        store.setBook("FWAUSD", "FWDBOOK");
        store.setSpreadMult("FWAUSD", 2.0);
        store.setLimitDiv("FWAUSD", 3.0);
        store.setTradeable("FWAUSD", false);
        store.setPublished("FWAUSD", true);
        Tenor sep = new Tenor(date("30-Sep-2026"), 0, "");
        // The reference point is saved with bid 1.0 and ask 2.0. It reads back with both at 1.5,
        // their midpoint, so only a mid survives the round trip.
        store.getForwardConfigReferenceStore().saveForwardReferenceRate("FWAUSD",
            new NewForwardRate("FWAUSD", "Reference", new ForwardPoint[] { new ForwardPoint(sep, 1.0, 2.0, true) }));
        // Each override leaves the fields it does not set as null. Those nulls must come back as
        // null, not as zero or false.
        store.getForwardOverrideStore().saveForwardOverrides("FWAUSD", new ForwardOverride[] {
            new ForwardOverride(new Tenor(date("30-Sep-2026"), 0, "1Y"), 5.0, null, null),
            new ForwardOverride(new Tenor(date("01-Jul-2026"), 0, "1W"), null, 0.25, Boolean.FALSE) });

        ForwardConfig f = store.getForwardConfig("FWAUSD");
        assertEquals(0.5, f.getMoveTolerance(), 0);
        assertEquals(0.01, f.getTickSize(), 0);
        assertEquals(4, f.getDisplayDecimals());
        assertEquals("FWDBOOK", f.getBook());
        assertEquals(2.0, f.getSpreadMult(), 0);
        assertEquals(3.0, f.getLimitDiv(), 0);
        assertFalse(f.isTradeable());
        assertTrue(f.isPublished());
        ForwardPoint ref = f.getReference().getPoints()[0];
        assertEquals(sep.getDate(), ref.getTenor().getDate());
        assertEquals(1.5, ref.getBid(), 0);
        assertEquals(1.5, ref.getAsk(), 0);
        // Overrides are read back in date order: 01-Jul (1W) comes before 30-Sep (1Y), although 1Y
        // was saved first.
        ForwardOverride[] o = f.getOverrides();
        assertEquals("1W", o[0].getTenor().getName());
        assertNull(o[0].getLimit());
        assertEquals(Double.valueOf(0.25), o[0].getSpread());
        assertEquals(Boolean.FALSE, o[0].getTradeable());
        assertEquals(sep.getDate(), o[1].getTenor().getDate());
        assertEquals(Double.valueOf(5.0), o[1].getLimit());
        assertNull(o[1].getSpread());
        assertNull(o[1].getTradeable());

        // Keyed by pair so the checks do not depend on loadAll's order.
        HashMap<String, ForwardConfig> all = new HashMap<String, ForwardConfig>();
        for (ForwardConfig each : store.loadAll()) {
            all.put(each.getCcyPair(), each);
        }
        assertEquals(2, all.get("FWAUSD").getOverrides().length);
        assertEquals(1, all.get("FWAUSD").getReference().getPoints().length);
        // A pair with no overrides gets null from loadAll, not an empty array.
        assertNull(all.get("FWBUSD").getOverrides());
    }

    @Test
    public void writesOnALostSessionThatCannotBeRepairedFail() throws Exception {
        // This connection only tests the session instead of repairing it, so each write after a
        // close meets a session it cannot fix.
        UnrepairedConnection c = new UnrepairedConnection();
        c.connect("reflex", "user", "pw");
        CurveConfigStoreImpl curves = new CurveConfigStoreImpl(c);
        ForwardConfigStoreImpl forwards = new ForwardConfigStoreImpl(c);
        SavedCurveLoad saved = new SavedCurveLoad(c);
        Tenor sep = new Tenor(date("15-Sep-2026"), 91, "3M");
        // This save runs before any close and succeeds. It provides a stored header that
        // deleteCurve can target below.
        saved.saveCurve("FWF", "fwuser", "first", new SavePoint[] { new SavePoint(sep, 1.5, null) });
        SavedCurve first = saved.loadCurveHeaders("FWF")[0];
        // Each lost session is opened again by the next getConnection(), so each write gets its own.
        c.getConnection().close();
        // Every store type must surface the lost session as DBConnectException: curve setter,
        // forward setter, curve save and curve delete.
        assertThrows(DBConnectException.class, () -> curves.setCurveSource("FWF", "S"));
        c.getConnection().close();
        assertThrows(DBConnectException.class, () -> forwards.setBook("FWFUSD", "B"));
        c.getConnection().close();
        assertThrows(DBConnectException.class,
            () -> saved.saveCurve("FWF", "fwuser", "second", new SavePoint[] { new SavePoint(sep, 2.0, null) }));
        c.getConnection().close();
        assertThrows(DBConnectException.class, () -> saved.deleteCurve(first));
        c.disconnect();
    }

    @Test
    public void job24BookSettingsAndBrokerRics() throws Exception {
        // Two FWB rows share the second column FWN1, and one FWA row stands alone. The RIC for
        // FWBUSD is inserted before the one for FWAUSD.
        sql("insert into bookSettings values ('FWB', 'FWN1', 'FWBUSD', 'BK1')",
            "insert into bookSettings values ('FWA', 'FWN1', 'FWAUSD', 'BK2')",
            "insert into bookSettings values ('FWB', 'FWN1', 'FWBEUR', 'BK3')",
            "insert into fwdbrokerrics values ('FWBUSD', 'FWBRK', '1M', 'RIC2')",
            "insert into fwdbrokerrics values ('FWAUSD', 'FWBRK', '1M', 'RIC1')");
        // Returns a map keyed by the first column. Each value is a MultiMap keyed by the second
        // column that holds the matching BookSetting values.
        HashMap settings = new BookSettingLoad(conn).loadAllBookSettings();
        MultiMap b = (MultiMap) settings.get("FWB");
        assertTrue(b.contains("FWN1", new BookSetting("FWB", "FWN1", "FWBUSD", "BK1")));
        assertTrue(b.contains("FWN1", new BookSetting("FWB", "FWN1", "FWBEUR", "BK3")));
        // FWA has a single setting, so its MultiMap holds one entry.
        assertEquals(1, ((MultiMap) settings.get("FWA")).size());

        List rics = new FwdBrokerRicLoad(conn).loadRics();
        // Both positions start at -1. If either pair is missing, the final check fails, because a
        // stays below 0 or b2 stays below a.
        int a = -1;
        int b2 = -1;
        for (int i = 0; i < rics.size(); i++) {
            FwdBrokerRicLoad.FwdBrokerRic ric = (FwdBrokerRicLoad.FwdBrokerRic) rics.get(i);
            if (ric.ccyPair.equals("FWAUSD")) {
                a = i;
                assertEquals("FWBRK", ric.brokerName);
                assertEquals("1M", ric.tenorName);
                assertEquals("RIC1", ric.ric);
            } else if (ric.ccyPair.equals("FWBUSD")) {
                b2 = i;
            }
        }
        // FWAUSD must come before FWBUSD although it was inserted after, so loadRics does not
        // return rows in insert order.
        assertTrue(a >= 0 && a < b2);
    }

    @Test
    public void job25SavedCurvesAreListedLoadedAndDeleted() throws Exception {
        SavedCurveLoad load = new SavedCurveLoad(conn);
        Tenor sep = new Tenor(date("15-Sep-2026"), 91, "3M");
        Tenor jun = new Tenor(date("16-Jun-2026"), 1, "ON");
        // In each SavePoint, the second argument is read back through getOverride and the third
        // through getAdjustment.
        load.saveCurve("FWE", "fwuser", "first", new SavePoint[] { new SavePoint(sep, 1.5, null) });
        // Leaves a gap between the two saves so their saved dates can differ; the headers are
        // expected newest first.
        Thread.sleep(5);
        load.saveCurve("FWE", "fwuser", "second", new SavePoint[] { new SavePoint(sep, null, 0.5), new SavePoint(jun, 2.0, 3.0) });

        // Only headers are loaded here. Point values need a separate loadCurve call on a header.
        SavedCurve[] headers = load.loadCurveHeaders("FWE");
        assertEquals(2, headers.length);
        assertEquals("second", headers[0].getComment());
        assertEquals("fwuser", headers[0].getUsername());
        assertEquals("FWE", headers[0].getCcy());
        assertFalse(headers[0].getSavedDate().before(headers[1].getSavedDate()));

        SavedCurve second = load.loadCurve(headers[0]);
        // At the September tenor the second curve has no override, only an adjustment of 0.5.
        assertNull(second.getOverride(sep));
        assertEquals(Double.valueOf(0.5), second.getAdjustment(sep));
        // This lookup uses a tenor with the June date but a different day count and name, yet
        // still finds the 2.0 override. Points are therefore matched on date.
        assertEquals(Double.valueOf(2.0), second.getOverride(new Tenor(date("16-Jun-2026"), 0, "other")));
        // A date with no saved point gives null for the adjustment.
        assertNull(second.getAdjustment(new Tenor(date("17-Jun-2026"), 0, "1W")));
        assertEquals(Double.valueOf(1.5), load.loadCurve(headers[1]).getOverride(sep));

        // Deleting the newer curve leaves one header for FWE.
        load.deleteCurve(headers[0]);
        assertEquals(1, load.loadCurveHeaders("FWE").length);
        try {
            // Loading a deleted header is a read error with the exact message Curve not found.
            load.loadCurve(headers[0]);
            fail();
        } catch (DBReadException ex) {
            assertEquals("Curve not found", ex.getMessage());
        }
        try {
            // Deleting the same header twice is a write error rather than a silent no-op.
            load.deleteCurve(headers[0]);
            fail();
        } catch (DBWriteException ex) {
            assertTrue(ex.getMessage().contains("No saved curve"));
        }
        // A currency with no saved curves gives an empty array, not null.
        assertArrayEquals(new SavedCurve[0], load.loadCurveHeaders("FWZ"));
    }
}
