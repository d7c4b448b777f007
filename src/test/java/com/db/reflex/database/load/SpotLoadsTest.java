/*
 * Tests the spot configuration loaders (currency pair configs, ladders, rungs, alerts, crosses,
 * blends, defaults, future sources and Reuters feeds) against rows each test inserts on its own
 * connection. @Before opens a DBConnectionImpl, and @After rolls back and disconnects, so
 * uncommitted inserts vanish between tests. The static helpers insert rows by column position, and
 * their tempYN argument marks a row as temporary ("Y") or permanent ("N"). Loaders return
 * temporary rows by default and permanent ones when passed true. A lost-session test checks that
 * failures surface as DBConnectException, and the job 16 test commits its rows so a second
 * DataSource session can read them.
 */
package com.db.reflex.database.load;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.ConfigurableApplicationContext;

import com.db.reflex.database.RMSDataSourceContextFactory;
import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.connection.UnrepairedConnection;
import com.db.reflex.database.connection.defaultImpl.DBConnectionImpl;
import com.db.reflex.database.data.ReutersFeedConfig;
import com.db.reflex.database.data.SpotAdminConfigDefault;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.load.dao.DAOException;
import com.db.reflex.database.load.dao.FutureSourceDAOJDBC;
import com.db.reflex.messages.config.*;

/**
 * Jobs 15 and 16: the spot configuration loads, over rows the tests insert (pairs starting "SL").
 */
public class SpotLoadsTest {

    private DBConnectionImpl conn;

    @Before
    public void connect() throws Exception {
        conn = new DBConnectionImpl();
        conn.connect("reflex", "user", "pw");
    }

    @After
    public void disconnect() throws Exception {
        // Rolling back first discards this test's inserts before the connection is dropped, so the
        // next test starts from the same data.
        conn.getConnection().rollback();
        conn.disconnect();
    }

    /**
     * Binds each argument to placeholders 1..n in the order given; try-with-resources closes the
     * statement even when the update fails.
     */
    public static void sql(DBConnection conn, String sql, Object... args) throws Exception {
        try (PreparedStatement ps = conn.getConnection().prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                ps.setObject(i + 1, args[i]);
            }
            ps.executeUpdate();
        }
    }

    /**
     * Inserts one SpotAdminConfig row. The fixed 4 is what getDisplayDecimals reports, and a null
     * minFwd yields a config with no forward points specified and a maximum of 0.
     */
    public static void config(DBConnection conn, String pair, String tempYN, String source, Double minFwd)
        throws Exception {
        sql(conn, "insert into SpotAdminConfig values (?, ?, 'loader', date '2026-09-14', ?, 'own', 'Y', 0.5,"
            + " 4, 0.0001, 2, ?, 9)", pair, tempYN, source, minFwd);
    }

    /**
     * The fixed end time is stored as a timestamp on the epoch day, and the loader reports only
     * its clock part, "17:30".
     */
    public static void ladder(DBConnection conn, String pair, String name, String sub, String tempYN,
                              String activeYN, double spread) throws Exception {
        sql(conn, "insert into SpotAdminConfigLadder values (?, ?, ?, ?, ?, 'N', 'Y', ?, 'MON-FRI',"
            + " timestamp '1970-01-01 17:30:00', 'Europe/London', 0.25)", pair, name, sub, tempYN, activeYN, spread);
    }

    public static void rung(DBConnection conn, String pair, String name, String sub, String tempYN,
                            double limit, String coreYN) throws Exception {
        // A null coreYN is bound as SQL null and loads as a non-core rung.
        sql(conn, "insert into SpotAdminConfigLadderRung values (?, ?, ?, ?, 'Y', ?, 1, 2, 'BK', ?)",
            pair, name, sub, tempYN, limit, coreYN);
    }

    public static void alert(DBConnection conn, String pair, String name, String sub, String tempYN,
                             String alertName) throws Exception {
        // The table takes the alert name before the temp flag, so the parameters follow that
        // column order rather than the method's parameter order.
        sql(conn, "insert into SpotAdminConfigAlert values (?, ?, ?, ?, ?, 'Y', 'p')",
            pair, name, sub, alertName, tempYN);
    }

    /**
     * Reads the limits in the order the loader returned the rungs, so comparing against a sorted
     * array checks that rungs come back ordered by limit.
     */
    private static double[] limits(SubLadder sub) {
        double[] limits = new double[sub.getRungCount()];
        for (int i = 0; i < limits.length; i++) {
            limits[i] = sub.getRung(i).getMaxTradingLimit();
        }
        return limits;
    }

    private static String[] names(LadderAlert[] alerts) {
        String[] names = new String[alerts.length];
        for (int i = 0; i < names.length; i++) {
            names[i] = alerts[i].getClassName();
        }
        // Sorting removes any dependence on the order in which the loader returns alerts.
        Arrays.sort(names);
        return names;
    }

    private int sessions() throws Exception {
        try (Statement st = conn.getConnection().createStatement();
             ResultSet rs = st.executeQuery("select count(*) from information_schema.system_sessions")) {
            rs.next();
            return rs.getInt(1);
        }
    }

    private static CcyConfig find(CcyConfig[] all, String pair) {
        // get() throws when the pair is missing, which fails the calling test.
        return Arrays.stream(all).filter(c -> pair.equals(c.getCcyPair())).findFirst().get();
    }

    /**
     * Builds a pair with a temporary "tmp" config and a permanent "perm" config. It adds temporary
     * ladders G1/A (inactive), G1/B (active) and G0/A (active), plus one permanent G1/A. Rungs and
     * alerts sit only on the temporary G1/B, and the rungs are inserted out of limit order (5e6,
     * 1e6, 2e6). One cross row marked DIV goes with the pair.
     */
    private void pairWithLadders(String pair) throws Exception {
        config(conn, pair, "Y", "tmp", 1.5);
        config(conn, pair, "N", "perm", 1.5);
        ladder(conn, pair, "G1", "A", "Y", "N", 1);
        ladder(conn, pair, "G1", "B", "Y", "Y", 2);
        ladder(conn, pair, "G0", "A", "Y", "Y", 3);
        ladder(conn, pair, "G1", "A", "N", "Y", 4);
        rung(conn, pair, "G1", "B", "Y", 5e6, "Y");
        rung(conn, pair, "G1", "B", "Y", 1e6, "N");
        rung(conn, pair, "G1", "B", "Y", 2e6, "N");
        alert(conn, pair, "G1", "B", "Y", "PriceAlert");
        alert(conn, pair, "G1", "B", "Y", "SpreadAlert");
        sql(conn, "insert into SpotAdminConfigCross values (?, 'src1', 'EURUSD', 'src2', 'USDJPY', 'DIV', 50, 0.1)", pair);
    }

    /**
     * Groups come back sorted by name, so G0 comes first even though G1 was inserted first. Within
     * G1, sub-ladder B sits at index 1, and because B is the active one, getActiveLadder is 1.
     */
    private static void assertLadders(LadderGroup[] groups) {
        assertEquals("G0", groups[0].getName());
        LadderGroup g1 = groups[1];
        assertEquals("G1", g1.getName());
        assertEquals(1, g1.getActiveLadder());
        assertTrue(g1.isManualTradeable());
        SubLadder b = g1.getSubLadders()[1];
        assertEquals("B", b.getSubName());
        assertEquals("17:30", b.getEndTime());
        assertTrue(b.isActive());
        assertArrayEquals(new double[] {1e6, 2e6, 5e6}, limits(b), 0);
        assertEquals("BK", b.getRung(0).getBook());
        assertArrayEquals(new String[] {"PriceAlert", "SpreadAlert"}, names(b.getAlerts()));
    }

    @Test
    public void job15LoadsCurrencyPairConfigsWithLaddersAndCrosses() throws Exception {
        String pair = "SLDEUR";
        pairWithLadders(pair);
        CcyConfigLoad load = new CcyConfigLoad(conn);

        CcyConfig temp = load.getCcyConfig(pair);
        assertEquals("tmp", temp.getPriceSource());
        assertEquals("14-Sep-2026", temp.getValueDate());
        assertEquals(4, temp.getDisplayDecimals());
        assertTrue(temp.isForwardPointsSpecified());
        assertLadders(temp.getLadders());
        assertTrue(temp.getCross().isDivision());
        assertEquals(0.1, temp.getCross().getAdjustment(), 0);
        // The permanent config sees only the single permanent G1/A ladder, hence one group.
        CcyConfig perm = load.getCcyConfig(pair, true);
        assertEquals("perm", perm.getPriceSource());
        assertEquals(1, perm.getLadders().length);

        assertLadders(find(load.loadAll(), pair).getLadders());
        assertEquals("perm", find(load.loadAll(true), pair).getPriceSource());
        long id = load.getCcyConfigChangeId();
        // Each call hands out a new change id, one greater than the last.
        assertEquals(id + 1, load.getCcyConfigChangeId());
        assertTrue(Arrays.stream(new CcyConfigPartialLoad(conn).loadAll())
            .anyMatch(c -> pair.equals(c.getCcyPair()) && 4 == c.getDisplayDecimals()));

        LadderConfigLoad ladders = new LadderConfigLoad(conn);
        assertLadders(ladders.loadLadders(pair));
        assertLadders((LadderGroup[]) ladders.buildAllLadders().get(pair));
        LadderRungLoad rungs = new LadderRungLoad(conn);
        assertEquals(3, rungs.loadRungs(pair, "G1", "B").length);
        // No permanent rungs were inserted, so the permanent variant returns an empty array rather
        // than null.
        assertEquals(0, rungs.loadRungs(pair, "G1", "B", true).length);
        // The rung map is keyed by pair, group and sub-ladder joined directly, e.g. "SLDEUR" +
        // "G1" + "B" = "SLDEURG1B".
        assertEquals(3, ((LadderRung[]) rungs.buildRungs(pair, false).get(pair + "G1B")).length);
        LadderAlertLoad alerts = new LadderAlertLoad(conn);
        assertEquals(2, alerts.loadAlerts(pair, "G1", "B").length);
        assertEquals(2, ((LadderAlert[]) alerts.buildAllAlerts().get(pair + "G1B")).length);
        CrossConfigLoad crosses = new CrossConfigLoad(conn);
        assertEquals("USDJPY", crosses.loadCross(pair).getCcyPair2());
        // A pair with no cross row yields null, not an exception.
        assertNull(crosses.loadCross("SLDNON"));
        assertTrue(Arrays.stream(crosses.loadAll()).anyMatch(c -> pair.equals(c.getCcyPair())));
    }

    @Test
    public void aGroupWithoutAnActiveSubLadderKeepsItsOwnIndexAndSpread() throws Exception {
        String pair = "SLDIDL";
        ladder(conn, pair, "G1", "A", "Y", "N", 2);
        ladder(conn, pair, "G1", "B", "Y", "Y", 2);
        ladder(conn, pair, "G2", "A", "Y", "N", 3);
        LadderConfigLoad load = new LadderConfigLoad(conn);
        for (LadderGroup[] groups : new LadderGroup[][] {load.loadLadders(pair),
                                                         (LadderGroup[]) load.buildAllLadders().get(pair)}) {
            // G1's sub-ladder B is active, so the index is 1 and the spread is B's 2. G2 has no
            // active sub-ladder, so it reports index 0 and the spread 3 from its only row. The
            // loop checks that both the single-pair load and the all-pairs load agree on this.
            assertEquals(1, groups[0].getActiveLadder());
            assertEquals(2, groups[0].getSpreadAdjust(), 0);
            assertEquals(0, groups[1].getActiveLadder());
            assertEquals(3, groups[1].getSpreadAdjust(), 0);
        }
    }

    @Test
    public void pairRulesOfTheLoads() throws Exception {
        config(conn, "SLDNUL", "Y", "tmp", null);
        ladder(conn, "SLDNUL", "G", "A", "Y", "N", 1);
        rung(conn, "SLDNUL", "G", "A", "Y", 1e6, null);
        // The config row has a null minimum forward, no cross row exists and the rung has a null
        // core flag. The assertions below check how each of those nulls loads.
        CcyConfig config = new CcyConfigLoad(conn).getCcyConfig("SLDNUL");
        assertFalse(config.isForwardPointsSpecified());
        assertEquals(0, config.getMaxForwardPoints(), 0);
        assertNull(config.getCross());
        // Passing null as the pair builds rungs for all pairs, which is why the key has to be
        // looked up.
        assertFalse(((LadderRung[]) new LadderRungLoad(conn).buildRungs(null, false).get("SLDNULGA"))[0].isCoreRung());
        // Only a temporary config exists, so asking for the permanent one throws DBReadException
        // instead of returning null.
        assertThrows(DBReadException.class, () -> new CcyConfigLoad(conn).getCcyConfig("SLDNUL", true));
    }

    @Test
    public void aLostSessionThatCannotBeRepairedIsAnError() throws Exception {
        UnrepairedConnection c = new UnrepairedConnection();
        c.connect("reflex", "user", "pw");
        LadderConfigLoad ladders = new LadderConfigLoad(c);
        LadderRungLoad rungs = new LadderRungLoad(c);
        LadderAlertLoad alerts = new LadderAlertLoad(c);
        // Each call is made once while the session is live, to show it works; close releases
        // whatever data object the loader returned.
        ladders.close(ladders.getLaddersData("SLDLOS", false));
        ladders.close(ladders.getAllLaddersData(false));
        ladders.close(ladders.getCurrentLaddersData("SLDLOS", false));
        rungs.loadRungs("SLDLOS", "G", "A");
        rungs.close(rungs.getEnabledRungsData("SLDLOS", "G", "A", false));
        alerts.loadAlerts("SLDLOS", "G", "A");
        alerts.buildAllAlerts();
        // Closing the underlying JDBC connection simulates a lost session, and every loader call
        // after this must fail with DBConnectException.
        c.getConnection().close();
        assertThrows(DBConnectException.class, () -> ladders.getLaddersData("SLDLOS", false));
        assertThrows(DBConnectException.class, () -> ladders.getAllLaddersData(false));
        assertThrows(DBConnectException.class, () -> ladders.getCurrentLaddersData("SLDLOS", false));
        assertThrows(DBConnectException.class, () -> rungs.loadRungs("SLDLOS", "G", "A"));
        assertThrows(DBConnectException.class, () -> rungs.getEnabledRungsData("SLDLOS", "G", "A", false));
        assertThrows(DBConnectException.class, () -> alerts.loadAlerts("SLDLOS", "G", "A"));
        assertThrows(DBConnectException.class, () -> alerts.buildAllAlerts());
        c.disconnect();
    }

    @Test
    public void job16LoadsBlendsDefaultsFutureSourcesAndReutersConfig() throws Exception {
        String pair = "SLDGBP";
        sql(conn, "insert into SpotAdminConfigBlend values (?, 'mix', 'src1', 1, 0.5)", pair);
        sql(conn, "insert into SpotAdminConfigBlend values (?, 'mix', 'src2', 1, 0.5)", pair);
        sql(conn, "insert into SpotAdminConfigDefault values (?, 'src1', 'Y', 'MON', timestamp '1970-01-01 16:00:00', 'GMT')", pair);
        sql(conn, "insert into SpotAdminConfigDefault values (?, null, null, 'MON', null, 'GMT')", pair);
        sql(conn, "insert into FutureSource values (?, 'cme', '3M', 'loader', 'Y', 'N', timestamp '2026-03-02 10:00:00',"
            + " 1.5, null, 2.5, date '2026-03-18', 0)", pair);
        sql(conn, "insert into FutureSource values (?, 'ice', '3M', 'loader', 'Y', 'N', null, 0, null, 0, null, 0)", pair);
        sql(conn, "insert into FutureSourceMultiplier values (?, 'cme', 1000)", pair);
        sql(conn, "insert into ReutersFeedConfig values (?, 'rtr', 'D2', 'GBP=')", pair);
        // Committed so that the separate Spring DataSource below can see these rows; unlike the
        // other tests' rows, they survive the rollback in @After.
        conn.getConnection().commit();

        BlendConfigLoad blends = new BlendConfigLoad(conn);
        BlendConfig blend = blends.loadBlend(pair, "mix");
        // Two blend rows share the name "mix", so the blend reports two calculation configs.
        assertEquals(2, blend.getNoCalcConf());
        assertEquals(0.5, blend.getMinSpread(), 0);
        assertNull(blends.loadBlend(pair, "none"));
        assertTrue(Arrays.stream(blends.loadAll()).anyMatch(b -> b.getKey().equals(BlendConfig.generateKey(pair, "mix"))
            && 2 == b.getNoCalcConf()));

        Object[] defaults = new SpotAdminConfigDefaultLoad(conn).loadAll().getSet(pair).toArray();
        assertEquals(2, defaults.length);
        for (Object item : defaults) {
            SpotAdminConfigDefault config = (SpotAdminConfigDefault) item;
            // Only the row stored with a 16:00 end time reports "16:00"; the row with a null end
            // time keeps null.
            assertEquals(config.getPriceSource().equals("src1") ? "16:00" : null, config.getEndTime());
        }

        FutureSourceLoad futures = new FutureSourceLoad(conn);
        FutureSource future = futures.loadFutureSource(pair, "cme", "3M");
        // The multiplier comes from the FutureSourceMultiplier row. The entered timestamp is read
        // as UTC epoch milliseconds, and the null recalculated date loads as 0.
        assertEquals(1000, future.getMultiplier(), 0);
        assertEquals(java.time.Instant.parse("2026-03-02T10:00:00Z").toEpochMilli(), future.getAdjustmentEnteredDate());
        assertEquals(0, future.getAdjustmentRecalculatedDate());
        assertEquals("18-Mar-2026", future.getValueDate());
        // The ice row, which has null dates and no multiplier row, makes the loader throw
        // DBReadException.
        assertThrows(DBReadException.class, () -> futures.loadFutureSource(pair, "ice", "3M"));
        assertTrue(Arrays.asList(futures.loadAll()).contains(future));

        ConfigurableApplicationContext context =
            (ConfigurableApplicationContext) RMSDataSourceContextFactory.createUsingAlias("reflex", "user", "pw", 1);
        try {
            FutureSourceDAOJDBC dao = new FutureSourceDAOJDBC((DataSource) context.getBean("rmsDataSource"));
            // Equal session counts before and after the DAO calls show that the DAO leaves no
            // extra session open.
            int sessions = sessions();
            assertEquals(future, dao.getFutureSource(pair, "cme", "3M"));
            assertTrue(Arrays.asList(dao.getFutureSources("cme")).contains(future));
            assertTrue(Arrays.asList(dao.getAllFutureSources()).contains(future));
            // For the same ice row, the DAO reports the failure as DAOException rather than
            // DBReadException.
            assertThrows(DAOException.class, () -> dao.getFutureSource(pair, "ice", "3M"));
            assertEquals(sessions, sessions());
        } finally {
            context.close();
        }

        ReutersFeedConfigLoad reuters = new ReutersFeedConfigLoad(conn);
        ReutersFeedConfig feed = reuters.loadReutersFeedConfig(pair, "rtr");
        assertEquals("GBP=", feed.getRic());
        assertTrue(Arrays.asList(reuters.loadAll()).contains(feed));
        // Unlike loadBlend and loadCross, an unknown Reuters source throws DBReadException instead
        // of returning null.
        assertThrows(DBReadException.class, () -> reuters.loadReutersFeedConfig(pair, "none"));
    }
}
