/*
 * Drives the spot configuration stores (pair config, ladders and alerts, crosses, blends, future
 * sources, feed configs and the queued save thread) and reads each change back through the loads,
 * seeding rows with the helpers imported from SpotLoadsTest. Each test gets its own connection and
 * rolls it back afterwards, so only writes that are committed outlast the test. Several tests
 * close the JDBC session partway through: over DBConnectionImpl the stores must carry on through
 * the reopened session, and over UnrepairedConnection every write must fail with
 * DBConnectException.
 */
package com.db.reflex.database.store;

import static com.db.reflex.database.load.SpotLoadsTest.config;
import static com.db.reflex.database.load.SpotLoadsTest.ladder;
import static com.db.reflex.database.load.SpotLoadsTest.rung;
import static com.db.reflex.database.load.SpotLoadsTest.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import com.db.reflex.database.connection.UnrepairedConnection;
import com.db.reflex.database.connection.defaultImpl.DBConnectionImpl;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.data.ReutersFeedConfig;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.CcyConfigLoad;
import com.db.reflex.database.load.LadderAlertLoad;
import com.db.reflex.database.load.LadderConfigLoad;
import com.db.reflex.database.store.dbsavethread.DBSaveTask;
import com.db.reflex.database.store.dbsavethread.DBSaveThread;
import com.db.reflex.messages.config.*;
import com.db.reflex.reflexIIutils.ReflexContext;

/**
 * Jobs 17-21: the spot configuration stores, each change read back through the loads (pairs
 * starting "SST").
 */
public class SpotStoresTest {

    /**
     * Stores stamp their changes with this user, which job17 reads back as enteredBy.
     */
    static final ReflexContext CTX = new ReflexContext() {
        public String getApplicationUser() { return "spotuser"; }
        public String getApplicationName() { return "spot"; }
    };

    /**
     * A fresh connection for each test, set up in connect.
     */
    private DBConnectionImpl conn;

    @Before
    public void connect() throws Exception {
        conn = new DBConnectionImpl();
        conn.connect("reflex", "user", "pw");
    }

    @After
    public void disconnect() throws Exception {
        // Discards the test's uncommitted writes before disconnecting; if a test closed the
        // session, this acts on the reopened one.
        conn.getConnection().rollback();
        conn.disconnect();
    }

    /**
     * Requires a DBWriteException specifically, since any other exception type fails assertThrows,
     * and uses the message as the failure text so that a wrong refusal shows what was said.
     */
    private static void assertRefused(String message, ThrowingRunnable write) {
        String refusal = assertThrows(DBWriteException.class, write).getMessage();
        assertTrue(refusal, refusal.contains(message));
    }

    @Test
    public void job17ChangesACurrencyPairsConfig() throws Exception {
        String pair = "SSTEUR";
        config(conn, pair, "Y", "tmp", null);
        config(conn, pair, "N", "perm", null);
        // Its 21:00 timestamp is what reloadDefaultsConfigurations later puts on the first
        // ladder's end time.
        sql(conn, "insert into SpotAdminConfigDefault values (?, 'c', 'N', 'SUN', timestamp '1970-01-01 21:00:00', 'GMT')", pair);
        ladder(conn, pair, "G", "A", "N", "Y", 1);
        ladder(conn, pair, "G", "A", "Y", "Y", 1);
        CcyConfigStoreImpl store = new CcyConfigStoreImpl(conn, CTX);

        store.setPriceSource(pair, "a");
        assertEquals("a", store.getCcyConfig(pair).getPriceSource());
        // With flags (true, false) only the permanent config changes; the temporary one still
        // reads a.
        store.setPriceSource(pair, "b", true, false);
        assertEquals("b", store.getCcyConfig(pair, true).getPriceSource());
        assertEquals("a", store.getCcyConfig(pair).getPriceSource());
        // With flags (false, true) the permanent config also takes the new value.
        store.setPriceSource(pair, "c", false, true);
        assertEquals("c", store.getCcyConfig(pair, true).getPriceSource());
        // Even the write without publishing stores the value and stamps enteredBy from CTX.
        store.setPriceSourceWoPublishing(pair, "d");
        CcyConfig temp = store.getCcyConfig(pair);
        assertEquals("d", temp.getPriceSource());
        assertEquals("spotuser", temp.getEnteredBy());
        store.setOwner(new String[] {pair}, "bob", true);
        store.setManualTradeable(new String[] {pair}, false);
        store.setManualShade(pair, 1.25);
        // The flag sends 2.5 to the permanent config, leaving the temporary shade at 1.25 until
        // refreshTemp copies the permanent values over it.
        store.setManualShade(pair, 2.5, true);
        temp = store.getCcyConfig(pair);
        assertEquals("bob", temp.getOwner());
        assertFalse(temp.isManualTradeable());
        assertEquals(1.25, temp.getManualShade(), 0);
        store.refreshTemp(pair);
        assertEquals(2.5, store.getCcyConfig(pair).getManualShade(), 0);
        store.setManualTradeable(new String[] {pair}, true, false);
        store.setPriceSource(pair, "c");
        // Undoes the setManualTradeable(true) just made and takes the first ladder's end time,
        // 21:00, from the default row.
        store.reloadDefaultsConfigurations(new String[] {pair});
        temp = store.getCcyConfig(pair);
        assertFalse(temp.isManualTradeable());
        assertEquals("21:00", temp.getLadders()[0].getSubLadders()[0].getEndTime());

        store.setValueDate(new String[] {pair}, "16-Sep-2026");
        DBConnectionImpl other = new DBConnectionImpl();
        other.connect("reflex", "user", "pw");
        // A separate session sees the new value date, so setValueDate commits on its own, and the
        // rollback in disconnect cannot undo it.
        assertEquals("16-Sep-2026", new CcyConfigLoad(other).getCcyConfig(pair).getValueDate());
        other.disconnect();
        // One unknown pair in the array makes the whole call refused, and the message names that
        // pair.
        assertRefused("No config for SSTNON", () -> store.setOwner(new String[] {pair, "SSTNON"}, "bob", true));

        conn.getConnection().close();
        // After the close the store reads through the reopened session, and the price source set
        // before it is still c.
        assertEquals("c", store.getCcyConfig(pair).getPriceSource());
    }

    /**
     * Makes one rung per limit in the given order, and the last LadderRung flag is true only for
     * the first one. job18 shows that rung coming back as the core rung after the load reorders
     * rungs by ascending limit: 3e6, 1e6 loads as 1e6, 3e6. The alert array carries a null slot,
     * which the load leaves out, so one alert comes back.
     */
    private static SubLadder sub(String name, boolean active, String endTime, double... limits) {
        LadderRung[] rungs = new LadderRung[limits.length];
        for (int i = 0; i < limits.length; i++) {
            rungs[i] = new LadderRung(limits[i], 1, 2, "BK", true, 0 == i);
        }
        return new SubLadder("G", name, active, false, "MON-FRI", endTime, "GMT", 0.5,
            new LadderAlert[] {LadderAlert.getAlert("PriceAlert", "p", true), null}, rungs);
    }

    @Test
    public void job18SavesDeletesActivatesResetsAndCommitsLaddersAndAlerts() throws Exception {
        String pair = "SSTLAD";
        LadderConfigStoreImpl ladders = (LadderConfigStoreImpl) new CcyConfigStoreImpl(conn, CTX).getLadderStore();
        LadderConfigLoad load = new LadderConfigLoad(conn);
        LadderGroup group = new LadderGroup("G", 0, true, 0.5, null);
        SubLadder a = sub("A", true, "17:30", 3e6, 1e6);

        // The false form writes the temporary ladder only, so the permanent load below finds no
        // groups.
        ladders.saveLadderC(pair, group, a, false);
        SubLadder loaded = load.loadLadders(pair)[0].getSubLadders()[0];
        assertEquals("17:30", loaded.getEndTime());
        assertEquals(1e6, loaded.getRung(0).getMaxTradingLimit(), 0);
        assertTrue(loaded.getRung(1).isCoreRung());
        assertEquals("PriceAlert", loaded.getAlerts()[0].getClassName());
        assertEquals(0, load.loadLadders(pair, true).length);
        // The five-argument form with true writes B straight to the permanent config.
        ladders.saveLadderC(pair, group, sub("B", false, "18:00", 5e6), true, false);
        assertEquals(1, load.loadLadders(pair, true)[0].getSubLadders().length);
        ladders.setActive(pair, new String[] {"G"}, new String[] {"B"}, false);
        // Committing copies the temporary A into the permanent config next to B, giving two sub
        // ladders and an active index of 1.
        ladders.commitLadderSave(pair, true);
        LadderGroup permanent = load.loadLadders(pair, true)[0];
        assertEquals(2, permanent.getSubLadders().length);
        assertEquals(1, permanent.getActiveLadder());
        // Group-level tradeable and spread changes land on the temporary config.
        ladders.setCcyPairLaddersTradeable(pair, new String[] {"G"}, false);
        ladders.setCcyPairLaddersSpreadAdjust(pair, new String[] {"G"}, 0.75);
        LadderGroup temp = load.loadLadders(pair)[0];
        assertFalse(temp.isManualTradeable());
        assertEquals(0.75, temp.getSpreadAdjust(), 0);
        ladders.saveLadderC(pair, group, sub("A", true, "19:00", 2e6), false);
        // A was overwritten with one rung; resetTemporary brings back the permanent copy's two
        // rungs.
        ladders.resetTemporary(pair, new String[] {"G"}, new String[] {"A"}, false);
        assertEquals(2, load.loadLadders(pair)[0].getSubLadders()[0].getRungCount());

        LadderAlertStore alerts = ladders.getLadderStore();
        // Adds a SpreadAlert beside the PriceAlert, so A has two alerts.
        alerts.saveAlert(pair, a, LadderAlert.getAlert("SpreadAlert", "x", false));
        assertEquals(2, new LadderAlertLoad(conn).loadAlerts(pair, "G", "A").length);
        // The delete matches on class name with a null value, and a second delete of the same
        // alert is refused.
        alerts.deleteAlert(pair, a, LadderAlert.getAlert("SpreadAlert", null, false), false);
        assertEquals(1, new LadderAlertLoad(conn).loadAlerts(pair, "G", "A").length);
        assertRefused("No alert SpreadAlert", () -> alerts.deleteAlert(pair, a, LadderAlert.getAlert("SpreadAlert", null, false), false));

        // A sub ladder with no rungs is enough to delete B by name.
        ladders.deleteLadder(pair, group, sub("B", false, "18:00"));
        assertEquals(1, load.loadLadders(pair)[0].getSubLadders().length);
        // A null sub ladder with (true, true) removes the whole group from the permanent config.
        ladders.deleteLadder(pair, group, null, true, true);
        assertEquals(0, load.loadLadders(pair, true).length);
        // An empty end time and an unparseable one are each refused with their own message.
        assertRefused("Cannot save null end time", () -> ladders.saveLadderC(pair, group, sub("C", false, ""), false));
        assertRefused("Error parsing end time", () -> ladders.saveLadderC(pair, group, sub("C", false, "late"), false));
    }

    @Test
    public void job18SavesBackALoadedLadderWithoutAlerts() throws Exception {
        String pair = "SSTNGT";
        config(conn, pair, "Y", "tmp", null);
        ladder(conn, pair, "NIGHT", "N1", "Y", "Y", 1.5);
        rung(conn, pair, "NIGHT", "N1", "Y", 2e6, "Y");
        rung(conn, pair, "NIGHT", "N1", "Y", 1e6, "N");
        LadderConfigStoreImpl ladders = (LadderConfigStoreImpl) new CcyConfigStoreImpl(conn, CTX).getLadderStore();
        LadderGroup group = new CcyConfigLoad(conn).getCcyConfig(pair).getLadders()[0];

        // Saving a loaded group back unchanged keeps its spread adjust, its rung order and core
        // flag, and its end time, and an empty alert list saves without error and loads empty.
        ladders.saveLadderC(pair, group, group.getSubLadders()[0], false);
        LadderGroup saved = new CcyConfigLoad(conn).getCcyConfig(pair).getLadders()[0];
        assertEquals(1.5, saved.getSpreadAdjust(), 0);
        SubLadder night = saved.getSubLadders()[0];
        assertEquals(0, night.getAlerts().length);
        assertEquals(2, night.getRungCount());
        assertEquals(1e6, night.getRung(0).getMaxTradingLimit(), 0);
        assertTrue(night.getRung(1).isCoreRung());
        assertEquals("17:30", night.getEndTime());
    }

    @Test
    public void aRefusedLadderOrBlendSaveKeepsTheEarlierOne() throws Exception {
        String pair = "SSTREF";
        LadderConfigStoreImpl ladders = (LadderConfigStoreImpl) new CcyConfigStoreImpl(conn, CTX).getLadderStore();
        LadderGroup group = new LadderGroup("G", 0, true, 0.5, null);
        ladders.saveLadderC(pair, group, sub("A", true, "17:30", 3e6, 1e6), true, false);
        // Its second alert slot now repeats the PriceAlert, so the save breaks a database
        // constraint.
        SubLadder twice = sub("A", true, "18:00", 4e6);
        twice.getAlerts()[1] = LadderAlert.getAlert("PriceAlert", "q", true);
        assertRefused("integrity constraint violation", () -> ladders.saveLadderC(pair, group, twice, true, false));
        // Both the permanent and temporary copies still have the first save's end time, rungs and
        // single alert, so the refused save changed neither.
        for (boolean permanent : new boolean[] {true, false}) {
            SubLadder kept = new LadderConfigLoad(conn).loadLadders(pair, permanent)[0].getSubLadders()[0];
            assertEquals("17:30", kept.getEndTime());
            assertEquals(2, kept.getRungCount());
            assertEquals(1, kept.getAlerts().length);
        }

        BlendConfigStoreImpl blends = new BlendConfigStoreImpl(conn, CTX);
        BlendConfig blend = new BlendConfig();
        blend.setCcyPair(pair);
        blend.setBlendName("mix");
        blend.addCalcConf(source("s1"));
        blends.saveBlendConfig(blend);
        blend.addCalcConf(source(null));
        // A blend source with a null name fails with DBConnectException rather than
        // DBWriteException, still carrying the constraint message, and the stored blend keeps its
        // single s1 source.
        String refusal = assertThrows(DBConnectException.class, () -> blends.saveBlendConfig(blend)).getMessage();
        assertTrue(refusal, refusal.contains("integrity constraint violation"));
        BlendConfig kept = blends.loadBlend(pair, "mix");
        assertEquals(1, kept.getNoCalcConf());
        assertEquals("s1", kept.getCalcConf(0).getBlendSource1());
    }

    /**
     * A blend component with only its first source set.
     */
    private static BlendSource source(String name) {
        BlendSource source = new BlendSource();
        source.setBlendSource1(name);
        return source;
    }

    @Test
    public void job19SavesCrossesAndBlends() throws Exception {
        String pair = "SSTCRS";
        CrossConfigStore crosses = new CcyConfigStoreImpl(conn, CTX).getCrossConfigStore();
        CrossConfig cross = new CrossConfig();
        cross.setCcyPair(pair);
        cross.setPriceSource1("s1");
        cross.setCcyPair1("EURUSD");
        cross.setPriceSource2("s2");
        cross.setCcyPair2("USDJPY");
        cross.setPercentage(50);
        cross.setAdjustment(0.1);
        crosses.saveCrossConfig(cross);
        CrossConfig loaded = ((CrossConfigStoreImpl) crosses).loadCross(pair);
        // isDivision was never set and loads as false.
        assertFalse(loaded.isDivision());
        assertEquals("USDJPY", loaded.getCcyPair2());
        crosses.setCrossAdjustment(pair, 0.3);
        cross.setPriceSource1("s3");
        // setCrossAdjustment and setCrossSources update the saved row in place, as the load below
        // shows.
        crosses.setCrossSources(cross);
        loaded = ((CrossConfigStoreImpl) crosses).loadCross(pair);
        assertEquals(0.3, loaded.getAdjustment(), 0);
        assertEquals("s3", loaded.getPriceSource1());
        // Updating a pair that has no cross is refused rather than ignored.
        assertRefused("No cross for SSTNON", () -> crosses.setCrossAdjustment("SSTNON", 1));

        BlendConfigStoreImpl blends = new BlendConfigStoreImpl(conn, CTX);
        BlendConfig blend = new BlendConfig();
        blend.setCcyPair(pair);
        blend.setBlendName("mix");
        blend.setMinSpread(0.5);
        // A blend with no components is refused before anything is written.
        assertRefused("has no price source", () -> blends.saveBlendConfig(blend));
        blend.addCalcConf(source("s1"));
        blend.addCalcConf(source("s2"));
        blends.saveBlendConfig(blend);
        // Replaces the component whose source is s1 with s3, leaving s2 alone.
        blends.setBlendComponentSource(pair, "mix", "s1", "s3");
        BlendConfig loadedBlend = blends.loadBlend(pair, "mix");
        assertEquals(0.5, loadedBlend.getMinSpread(), 0);
        List<String> sources = new ArrayList<String>();
        for (int i = 0; i < loadedBlend.getNoCalcConf(); i++) {
            sources.add(loadedBlend.getCalcConf(i).getBlendSource1());
        }
        // Sorted because the comparison must not depend on the order the load returns components.
        sources.sort(null);
        assertEquals(List.of("s2", "s3"), sources);
    }

    @Test
    public void job20SavesFutureSourcesAndReutersFeedConfig() throws Exception {
        String pair = "SSTFUT";
        sql(conn, "insert into FutureSourceMultiplier values (?, 'cme', 100)", pair);
        FutureSourceStore store = new FutureSourceStore(conn, CTX);
        FutureSource future = new FutureSource(null);
        future.setCcyPair(pair);
        future.setPriceSource("cme");
        future.setTenor("1M");
        future.setValueDate("20-Jan-2027");
        store.insertFutureSource(future);
        FutureSource loaded = store.loadFutureSource(pair, "cme", "1M");
        assertEquals("20-Jan-2027", loaded.getValueDate());
        // A new future source loads as inactive.
        assertFalse(loaded.isActive());
        // A second insert of the same pair, source and tenor is refused.
        assertRefused("exists", () -> store.insertFutureSource(future));
        future.setActive(true);
        future.setAdjustmentEnteredDate(1700000000000L);
        future.setAdjustmentRecalculatedDate(1700000600000L);
        // saveFutureSource stores the active flag and both dates in epoch milliseconds, as the
        // loads below show.
        store.saveFutureSource(future);
        loaded = store.loadFutureSource(pair, "cme", "1M");
        assertTrue(loaded.isActive());
        assertEquals(1700000000000L, loaded.getAdjustmentEnteredDate());
        assertEquals(1700000600000L, loaded.getAdjustmentRecalculatedDate());
        future.setInitialized(true);
        future.setAdjustmentEnteredValue(1.1);
        future.setFixedAdjustment(0.2);
        store.enterExchangeAdjustment(future);
        future.setExchangeAdjustment(3.3);
        // The recalculated date must end up later than the 1700000600000 set before, so
        // updateExchangeAdjustment stamps its own time instead of keeping the caller's.
        store.updateExchangeAdjustment(future);
        loaded = store.loadFutureSource(pair, "cme", "1M");
        assertTrue(loaded.isInitialized());
        assertEquals(1.1, loaded.getAdjustmentEnteredValue(), 0);
        assertEquals(0.2, loaded.getFixedAdjustment(), 0);
        assertEquals(3.3, loaded.getExchangeAdjustment(), 0);
        assertTrue(loaded.getAdjustmentRecalculatedDate() > 1700000600000L);
        store.republishFutureSource(future);
        future.setTenor("9Y");
        // With tenor 9Y no row matches, so republishing is refused.
        assertRefused("No future source", () -> store.republishFutureSource(future));

        ReutersFeedConfigStore reuters = new ReutersFeedConfigStore(conn);
        ReutersFeedConfig feed = new ReutersFeedConfig(pair, "rtr", "D2", "X=");
        reuters.insertReutersFeedConfig(feed);
        // The loaded feed config must equal the inserted one.
        assertEquals(feed, reuters.loadReutersFeedConfig(pair, "rtr"));
        assertRefused("exists", () -> reuters.insertReutersFeedConfig(feed));
    }

    @Test
    public void aWriteFailsWhenTheLostSessionCannotBeRepaired() throws Exception {
        String pair = "SSTLST";
        UnrepairedConnection c = new UnrepairedConnection();
        c.connect("reflex", "user", "pw");
        CcyConfigStoreImpl ccy = new CcyConfigStoreImpl(c, CTX);
        LadderConfigStore ladders = ccy.getLadderStore();
        ladders.commitLadderSave(pair, false); // prepares the ladder statements while connected
        LadderAlertStore alerts = ((LadderConfigStoreImpl) ladders).getLadderStore();
        CrossConfig cross = new CrossConfig();
        cross.setCcyPair(pair);
        BlendConfig blend = new BlendConfig();
        blend.setCcyPair(pair);
        blend.setBlendName("mix");
        blend.addCalcConf(source("s1"));
        FutureSource future = new FutureSource(null);
        future.setCcyPair(pair);
        future.setValueDate("20-Jan-2027");
        ReutersFeedConfig feed = new ReutersFeedConfig(pair, "rtr", "D2", "X=");
        FutureSourceStore futures = new FutureSourceStore(c, CTX);
        BlendConfigStoreImpl blends = new BlendConfigStoreImpl(c, CTX);
        ReutersFeedConfigStore reuters = new ReutersFeedConfigStore(c);
        // One write for each store kind, so every store is checked against a session it cannot get
        // back.
        ThrowingRunnable[] writes = {
            () -> ladders.deleteLadder(pair, new LadderGroup("G", 0, true, 0.5, null), null),
            () -> ccy.setValueDate(new String[] {pair}, "16-Sep-2026"),
            () -> alerts.saveAlert(pair, sub("A", true, "17:30"), LadderAlert.getAlert("PriceAlert", "p", true)),
            () -> ccy.getCrossConfigStore().setCrossSources(cross),
            () -> blends.saveBlendConfig(blend),
            () -> futures.insertFutureSource(future),
            () -> reuters.insertReutersFeedConfig(feed),
        };
        for (ThrowingRunnable write : writes) {
            // Closed before each write, so every store meets a lost session whatever the previous
            // write did.
            c.getConnection().close(); // the session is lost, and c cannot repair it
            assertThrows(DBConnectException.class, write);
        }
        c.disconnect();
    }

    @Test
    public void storesPrepareTheirStatementsAgainAfterAReconnect() throws Exception {
        String pair = "SSTREC";
        CcyConfigStoreImpl ccy = new CcyConfigStoreImpl(conn, CTX);
        LadderConfigStoreImpl ladders = (LadderConfigStoreImpl) ccy.getLadderStore();
        LadderConfigLoad load = new LadderConfigLoad(conn);
        LadderGroup group = new LadderGroup("G", 0, true, 0.5, null);
        ladders.saveLadderC(pair, group, sub("A", true, "17:30", 3e6), false);
        conn.getConnection().close();
        // The save after the close goes through the reopened session, as the 18:00 end time read
        // back shows.
        ladders.saveLadderC(pair, group, sub("A", true, "18:00", 2e6), false);
        assertEquals("18:00", load.loadLadders(pair)[0].getSubLadders()[0].getEndTime());
        ladders.setCcyPairLaddersTradeable(pair, new String[] {"G"}, false);
        conn.getConnection().close();
        // The session is reopened explicitly because the ladder helper below writes through conn
        // directly.
        assertTrue(conn.isConnected(true));
        ladder(conn, pair, "H", "A", "Y", "Y", 1);
        ladders.setCcyPairLaddersTradeable(pair, new String[] {"H"}, false);
        assertFalse(load.loadLadders(pair)[0].isManualTradeable());

        CrossConfigStore crosses = ccy.getCrossConfigStore();
        CrossConfig cross = new CrossConfig();
        cross.setCcyPair(pair);
        cross.setPriceSource1("s1");
        crosses.saveCrossConfig(cross);
        crosses.setCrossSources(cross);
        BlendConfigStoreImpl blends = new BlendConfigStoreImpl(conn, CTX);
        BlendConfig blend = new BlendConfig();
        blend.setCcyPair(pair);
        blend.setBlendName("mix");
        blend.addCalcConf(source("s1"));
        blends.saveBlendConfig(blend);
        blends.setBlendComponentSource(pair, "mix", "s1", "s2");
        FutureSourceStore futures = new FutureSourceStore(conn, CTX);
        FutureSource future = new FutureSource(null);
        future.setCcyPair(pair);
        future.setPriceSource("cme");
        future.setTenor("1M");
        future.setValueDate("20-Jan-2027");
        futures.insertFutureSource(future);
        ReutersFeedConfigStore reuters = new ReutersFeedConfigStore(conn);
        ReutersFeedConfig feed = new ReutersFeedConfig(pair, "rtr", "D2", "X=");
        reuters.insertReutersFeedConfig(feed);

        conn.getConnection().close();
        // Every store here prepared its statements before the close, and each one must work again
        // on the new session.
        crosses.saveCrossConfig(cross);
        cross.setPriceSource1("s3");
        crosses.setCrossSources(cross);
        assertEquals("s3", ((CrossConfigStoreImpl) crosses).loadCross(pair).getPriceSource1());
        blends.saveBlendConfig(blend);
        blends.setBlendComponentSource(pair, "mix", "s1", "s4");
        assertEquals("s4", blends.loadBlend(pair, "mix").getCalcConf(0).getBlendSource1());
        // Inserting the same future source again succeeds, whereas job20 refuses a duplicate, so
        // the row written before the close is no longer there.
        futures.insertFutureSource(future);
        sql(conn, "insert into FutureSourceMultiplier values (?, 'cme', 100)", pair);
        assertEquals("20-Jan-2027", futures.loadFutureSource(pair, "cme", "1M").getValueDate());
        // This insert also succeeds again, so the earlier feed row was lost with the closed
        // session too.
        reuters.insertReutersFeedConfig(feed);
        assertEquals(feed, reuters.loadReutersFeedConfig(pair, "rtr"));
    }

    @Test
    public void job21RunsQueuedSavesInOrderOnTheSaveThread() throws Exception {
        String pair = "SSTSAV";
        config(conn, pair, "Y", "tmp", null);
        conn.getConnection().commit();
        // All tasks below run one after another on this saver's own thread, against the same
        // connection.
        DBSaveThread saver = new DBSaveThread(conn, CTX);
        List<Exception> errors = new ArrayList<Exception>();
        CountDownLatch done = new CountDownLatch(1);
        String[] thread = new String[1];
        saver.addTask(saver.new SetSourceTask(pair, "q1", errors::add));
        // SSTNON has no config, so this task fails; its error goes to the callback and the tasks
        // after it still run.
        saver.addTask(saver.new SetSourceTask("SSTNON", "q", errors::add));
        saver.addTask(saver.new SetSourceTask(pair, "q2", errors::add));
        saver.addTask(saver.new SetShadeTask(pair, 0.75, errors::add));
        // The commit is queued after the writes, so it covers q1, q2 and the shade change.
        saver.addTask(saver.new CommitTask(errors::add));
        // Queued last, so once the latch opens every earlier task has run. The single-element
        // array carries the thread name out of the anonymous class.
        saver.addTask(new DBSaveTask(errors::add) {
            protected void doTask() {
                thread[0] = Thread.currentThread().getName();
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("CcyConfig Save Thread", thread[0]);
        // Only the SSTNON task failed, and it failed with DBWriteException.
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof DBWriteException);

        DBConnectionImpl other = new DBConnectionImpl();
        other.connect("reflex", "user", "pw");
        CcyConfig config = new CcyConfigLoad(other).getCcyConfig(pair);
        other.disconnect();
        // A separate session sees q2 and the shade, so CommitTask committed them, and the later
        // source write won over q1.
        assertEquals("q2", config.getPriceSource());
        assertEquals(0.75, config.getManualShade(), 0);
    }
}
