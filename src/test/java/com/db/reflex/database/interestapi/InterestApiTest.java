/*
 * Tests the interest API repository and the queue-driven LoadAndPersistingManager against one
 * database. A repository and a JdbcTemplate on the same alias are created once and shared by every
 * test. The JdbcTemplate reads raw columns, so flags written through the repository can be checked
 * at table level. Most checks write in normal mode, then switch setWorkWithDefaults on to see the
 * default set. Each such switch is undone in a finally block, because a repository left in
 * defaults mode would make every later test read defaults.
 */
package com.db.reflex.database.interestapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

import com.db.reflex.database.RMSDataSourceContextFactory;
import com.db.reflex.messages.interestapi.InterestCcyLimitsConfig;
import com.db.reflex.messages.interestapi.InterestCcyPairCommonConfig;
import com.db.reflex.messages.interestapi.InterestCcyPairConfig;
import com.db.reflex.messages.interestapi.InterestTradeability;
import com.db.reflex.messages.interestapi.TimeSlot;

/**
 * Jobs 26-28 on the stand-in. Every key here starts with IR (ccys IRA..IRZ), which no other area uses.
 */
public class InterestApiTest {

    /**
     * NaN marks a rung with no amount override inside the bid and ask arrays.
     */
    static final double NAN = Double.NaN;
    static InterestAPIConfigRepository repository;
    static JdbcTemplate sql;

    @BeforeClass
    public static void createRepository() {
        // The repository and the data source for raw checks point at the same alias, so the raw
        // checks see what the repository committed.
        repository = InterestAPIRepositoryFactory.createUsingAlias("reflex", "user", "pw", 1);
        sql = new JdbcTemplate(RMSDataSourceContextFactory.createDataSource("reflex", "user", "pw", 1));
    }

    /**
     * A slot carries either a currency or a pair, and the other is passed as null. That choice is
     * what isCcyPairTimeSlot reports, as job26 shows for a currency slot and a pair slot.
     */
    static TimeSlot slot(String ccy, String ccyPair, String category, String name) {
        TimeSlot slot = new TimeSlot();
        slot.setCcy(ccy);
        slot.setCcyPair(ccyPair);
        slot.setCategory(category);
        slot.setTimeSlotName(name);
        slot.setEndDays("MON-FRI");
        slot.setEndTime("17:00");
        slot.setEndTimeZone("America/New_York");
        return slot;
    }

    /**
     * Each numeric field is the step plus a distinct offset, so a value read back shows which
     * write it came from. For example, step 1 gives minSpread 2 and protectionPips 9.
     */
    static InterestCcyPairConfig pair(String ccyPair, String category, String name, double step, double[] bid, double[] ask) {
        InterestCcyPairConfig config = new InterestCcyPairConfig();
        config.setTimeSlot(slot(null, ccyPair, category, name));
        config.setStepPips(step);
        config.setMinSpread(step + 1);
        config.setPhi(step + 2);
        config.setEpsilon(step + 3);
        config.setMinAmount(step + 4);
        config.setMaxAmount(step + 5);
        config.setProtectionAmount(step + 6);
        config.setProtectionBandwidth(step + 7);
        config.setProtectionPips(step + 8);
        config.setBookName("IRBOOK");
        config.setBidRungAmountOverrides(bid);
        config.setAskRungAmountOverrides(ask);
        return config;
    }

    /**
     * The four limits rise by one from the lower backstop: lower 10 gives 11, 12 and 13, which
     * job26 checks.
     */
    static InterestCcyLimitsConfig limits(String ccy, String category, String name, double lower) {
        InterestCcyLimitsConfig config = new InterestCcyLimitsConfig();
        config.setTimeSlot(slot(ccy, null, category, name));
        config.setLowerBackstop(lower);
        config.setLowerThreshold(lower + 1);
        config.setUpperThreshold(lower + 2);
        config.setUpperBackstop(lower + 3);
        return config;
    }

    /**
     * The basis currency is the first three letters of the pair, so IRAIRB gives IRA.
     */
    static InterestCcyPairCommonConfig common(String ccyPair, String owner, boolean online, boolean tradeable) {
        InterestCcyPairCommonConfig config = new InterestCcyPairCommonConfig();
        config.setCcyPair(ccyPair);
        config.setBasisCcy(ccyPair.substring(0, 3));
        config.setRoundingAmount(1000);
        config.setOwnerUser(owner);
        config.setUserOnline(online);
        config.setTradeable(tradeable);
        return config;
    }

    static InterestTradeability tradeability(String ccy, String ccyPair, String category, boolean tradeable) {
        InterestTradeability result = new InterestTradeability();
        result.setCcy(ccy);
        result.setCcyPair(ccyPair);
        result.setCategory(category);
        result.setManualTradeable(tradeable);
        return result;
    }

    /**
     * Table and column names are joined into the SQL text, and only the values are bound. A null
     * slot drops the TIMESLOTNAME condition so the category tables, which have no slot, can be
     * read. Only rows with TEMPORARYYN = 'Y' are read; job27 uses this helper to see changes made
     * in normal mode.
     */
    static String column(String column, String table, String key, String value, String category, String slot) {
        return sql.queryForObject("select " + column + " from " + table + " where " + key + " = ? and CATEGORY = ?"
            + " and TEMPORARYYN = 'Y'" + (slot == null ? "" : " and TIMESLOTNAME = ?"),
            String.class, slot == null ? new Object[] {value, category} : new Object[] {value, category, slot});
    }

    /**
     * Reads the change id on the pair's common row, so ids filled in by the batch setters can be
     * compared with the stored value.
     */
    static long changeId(String ccyPair) {
        return sql.queryForObject("select CHANGEID from INTERESTCCYPAIRCOMMONCONFIG where CCYPAIR = ? and TEMPORARYYN = 'Y'",
            Long.class, ccyPair);
    }

    /**
     * Matches on pair and slot name, and returns null when no config matches.
     */
    static InterestCcyPairConfig find(InterestCcyPairConfig[] configs, String ccyPair, String slot) {
        for (InterestCcyPairConfig config : configs) {
            if (config.getCcyPair().equals(ccyPair) && config.getTimeSlotName().equals(slot)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Collects the names of every slot whose pair (for pair slots) or currency (otherwise) equals
     * the key, then sorts them. Tests use it to see which slots exist in the repository's current
     * mode.
     */
    static List<String> slotNames(String key) {
        List<String> names = new ArrayList<String>();
        for (TimeSlot slot : repository.getTimeSlots()) {
            if (key.equals(slot.isCcyPairTimeSlot() ? slot.getCcyPair() : slot.getCcy())) {
                names.add(slot.getTimeSlotName());
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Compares only a sample of fields. The array checks use JUnit's delta comparison, which
     * counts NaN as equal to NaN, so override gaps must line up position by position.
     */
    static void assertPair(InterestCcyPairConfig expected, InterestCcyPairConfig actual) {
        assertEquals(expected.getCcyPair(), actual.getCcyPair());
        assertEquals(expected.getTimeSlot().getEndTimeZone(), actual.getTimeSlot().getEndTimeZone());
        assertEquals(expected.getStepPips(), actual.getStepPips(), 0);
        assertEquals(expected.getProtectionPips(), actual.getProtectionPips(), 0);
        assertEquals(expected.getBookName(), actual.getBookName());
        assertArrayEquals(expected.getBidRungAmountOverrides(), actual.getBidRungAmountOverrides(), 0);
        assertArrayEquals(expected.getAskRungAmountOverrides(), actual.getAskRungAmountOverrides(), 0);
    }

    @Test
    public void job26_bothFactoriesGiveARepositoryThatReadsBackWhatWasWritten() {
        // A second repository built from a URL rather than an alias. Its writes must be visible
        // through the shared repository.
        InterestAPIConfigRepository byUrl =
            InterestAPIRepositoryFactory.create("jdbc:oracle:thin:@localhost:1521:reflex", "user", "pw", -1);
        // The rung arrays mix values with NaN gaps, which must survive the round trip in place.
        InterestCcyPairConfig live = pair("IRAIRB", "IRCAT", "IRS1", 1, new double[] {1.5, NAN, 2.5}, new double[] {NAN, 3, NAN});
        InterestCcyLimitsConfig limits = limits("IRA", "IRCAT", "IRS1", 10);
        byUrl.writeInterestCcyPairCommonConfig(common("IRAIRB", "irUser", true, true));
        byUrl.writeInterestCcyPairConfig(live);
        byUrl.writeInterestCcyLimitsConfig(limits);
        // While defaults mode is on, the same keys receive different values: step 50, limits from
        // 60, owner irDefault. These must not disturb the normal-mode values written just before.
        byUrl.setWorkWithDefaults(true);
        byUrl.writeInterestCcyPairCommonConfig(common("IRAIRB", "irDefault", false, false));
        byUrl.writeInterestCcyPairConfig(pair("IRAIRB", "IRCAT", "IRS1", 50, new double[] {9}, new double[] {NAN}));
        byUrl.writeInterestCcyLimitsConfig(limits("IRA", "IRCAT", "IRS1", 60));
        byUrl.setWorkWithDefaults(false);

        // Normal mode reads the first write, with step 1, both by key and through the full list.
        assertPair(live, repository.getCcyPairConfig("IRAIRB", "IRCAT", "IRS1"));
        assertPair(live, find(repository.getCcyPairConfigs(), "IRAIRB", "IRS1"));
        InterestCcyPairCommonConfig common = repository.getCcyPairCommonConfig("IRAIRB");
        assertEquals("irUser", common.getOwnerUser());
        assertEquals("IRA", common.getBasisCcy());
        assertEquals(1000, common.getRoundingAmount(), 0);
        assertTrue(common.isUserOnline() && common.isTradeable());
        int commons = 0;
        for (InterestCcyPairCommonConfig each : repository.getCcyPairCommonConfigs()) {
            commons += each.getCcyPair().equals("IRAIRB") ? 1 : 0;
        }
        // The list of common configs has one entry per pair, not one per mode.
        assertEquals(1, commons);
        InterestCcyLimitsConfig readLimits = repository.getCcyLimitsConfig("IRA", "IRCAT", "IRS1");
        assertEquals(11, readLimits.getLowerThreshold(), 0);
        assertEquals(13, readLimits.getUpperBackstop(), 0);
        assertEquals("17:00", readLimits.getTimeSlot().getEndTime());
        boolean listed = false;
        for (InterestCcyLimitsConfig each : repository.getCcyLimitsConfigs()) {
            // Limits written with lower 10 have upper threshold 12, which identifies the IRA entry
            // in the full list.
            listed |= each.getCcy().equals("IRA") && each.getUpperThreshold() == 12;
        }
        assertTrue(listed);
        assertEquals(Collections.singletonList("IRS1"), slotNames("IRA"));
        assertEquals(Collections.singletonList("IRS1"), slotNames("IRAIRB"));
        TimeSlot ccySlot = repository.getCcyTimeSlot("IRA", "IRCAT", "IRS1");
        assertFalse(ccySlot.isCcyPairTimeSlot());
        assertEquals("MON-FRI", ccySlot.getEndDays());
        assertTrue(repository.getCcyPairTimeSlot("IRAIRB", "IRCAT", "IRS1").isCcyPairTimeSlot());

        // In defaults mode the same keys return the default values. One-element rung arrays give a
        // max rung count of 1.
        repository.setWorkWithDefaults(true);
        try {
            InterestCcyPairConfig defaults = repository.getCcyPairConfig("IRAIRB", "IRCAT", "IRS1");
            assertEquals(50, defaults.getStepPips(), 0);
            assertEquals(1, defaults.getMaxRungCount());
            assertEquals("irDefault", repository.getCcyPairCommonConfig("IRAIRB").getOwnerUser());
            assertEquals(60, repository.getCcyLimitsConfig("IRA", "IRCAT", "IRS1").getLowerBackstop(), 0);
        } finally {
            repository.setWorkWithDefaults(false);
        }
        // Only the URL-built repository is closed; the shared one stays open for the other tests.
        byUrl.closeRepository();
    }

    @Test
    public void job27_writesDeletesAndSettersChangeTheStoredConfig() {
        String p = "IRCIRD", q = "IRCIRE";
        repository.writeInterestCcyPairCommonConfig(common(p, "irA", true, false));
        repository.writeInterestCcyPairCommonConfig(common(q, "irA", true, false));
        repository.writeInterestCcyPairConfig(pair(p, "IRCAT", "IRS1", 1, new double[] {1, 2}, new double[] {NAN, NAN}));
        InterestCcyPairConfig rewritten = pair(p, "IRCAT", "IRS1", 2, new double[] {NAN, 7}, new double[] {NAN, NAN});
        // Writing the same pair, category and slot again replaces the first config, so step 2 is
        // read back rather than step 1.
        repository.writeInterestCcyPairConfig(rewritten);
        repository.writeInterestCcyPairConfig(pair(p, "IRCAT", "IRS2", 3, new double[0], new double[0]));
        assertPair(rewritten, repository.getCcyPairConfig(p, "IRCAT", "IRS1"));

        // Activating IRS2 sets its ACTIVEYN to Y. Activating IRS1 afterwards sets IRS2 back to N,
        // so a pair has one active slot per category.
        repository.setActiveTimeSlot(slot(null, p, "IRCAT", "IRS2"));
        assertEquals("Y", column("ACTIVEYN", "INTERESTCCYPAIRTIMESLOTCONFIG", "CCYPAIR", p, "IRCAT", "IRS2"));
        repository.setActiveTimeSlot(slot(null, p, "IRCAT", "IRS1"));
        assertEquals("N", column("ACTIVEYN", "INTERESTCCYPAIRTIMESLOTCONFIG", "CCYPAIR", p, "IRCAT", "IRS2"));
        assertEquals("Y", column("ACTIVEYN", "INTERESTCCYPAIRTIMESLOTCONFIG", "CCYPAIR", p, "IRCAT", "IRS1"));
        // Category tradeability is stored per pair and category, with no slot, hence the null slot
        // in the check.
        repository.setCcyPairCategoryTradeable(p, "IRCAT", true);
        assertEquals("Y", column("TRADEABLEYN", "INTERESTCCYPAIRCATEGORYCONFIG", "CCYPAIR", p, "IRCAT", null));
        // Deleting the IRS2 config also removes its time slot, leaving only IRS1.
        repository.deleteInterestCcyPairConfig(p, "IRCAT", "IRS2");
        assertEquals(Collections.singletonList("IRS1"), slotNames(p));

        repository.writeInterestCcyLimitsConfig(limits("IRC", "IRCAT", "IRS1", 1));
        repository.writeInterestCcyLimitsConfig(limits("IRC", "IRCAT", "IRS2", 2));
        // Currency slots follow the same rule as pair slots: activating IRS2 leaves IRS1 inactive.
        repository.setActiveTimeSlot(slot("IRC", null, "IRCAT", "IRS2"));
        assertEquals("Y", column("ACTIVEYN", "INTERESTCCYTIMESLOTCONFIG", "CCY", "IRC", "IRCAT", "IRS2"));
        assertEquals("N", column("ACTIVEYN", "INTERESTCCYTIMESLOTCONFIG", "CCY", "IRC", "IRCAT", "IRS1"));
        repository.setCcyCategoryTradeable("IRC", "IRCAT", true);
        assertEquals("Y", column("TRADEABLEYN", "INTERESTCCYCATEGORYCONFIG", "CCY", "IRC", "IRCAT", null));
        repository.deleteInterestCcyLimitsConfig("IRC", "IRCAT", "IRS1");
        assertEquals(Collections.singletonList("IRS2"), slotNames("IRC"));

        // In defaults mode, deleting a config does not remove its slot: IRS9 stays listed until
        // deleteDefaultCcyPair or deleteDefaultCcy clears the defaults for that key.
        repository.setWorkWithDefaults(true);
        try {
            repository.writeInterestCcyPairCommonConfig(common(p, "irA", false, false));
            repository.writeInterestCcyPairConfig(pair(p, "IRCAT", "IRS9", 1, new double[] {1}, new double[] {1}));
            repository.writeInterestCcyLimitsConfig(limits("IRC", "IRCAT", "IRS9", 1));
            repository.deleteInterestCcyPairConfig(p, "IRCAT", "IRS9");
            repository.deleteInterestCcyLimitsConfig("IRC", "IRCAT", "IRS9");
            assertEquals(Collections.singletonList("IRS9"), slotNames(p));
            assertEquals(Collections.singletonList("IRS9"), slotNames("IRC"));
            repository.deleteDefaultCcyPair(p);
            repository.deleteDefaultCcy("IRC");
            assertEquals(Collections.emptyList(), slotNames(p));
            assertEquals(Collections.emptyList(), slotNames("IRC"));
        } finally {
            repository.setWorkWithDefaults(false);
        }
        // The normal-mode slots are untouched by everything done in defaults mode.
        assertEquals(Collections.singletonList("IRS1"), slotNames(p));
        assertEquals(Collections.singletonList("IRS2"), slotNames("IRC"));

        repository.setAllOwnersOffline();
        assertFalse(repository.getCcyPairCommonConfig(p).isUserOnline());
        long[] ids = new long[2];
        // Fills ids with the new change id of each pair, in the order the pairs are given: q
        // first, then p.
        repository.setCcyPairsOwner(new String[] {q, p}, "irB", ids);
        assertArrayEquals(new long[] {changeId(q), changeId(p)}, ids);
        assertEquals("irB", repository.getCcyPairCommonConfig(p).getOwnerUser());
        long before = ids[1];
        repository.setCcyPairsTradeable(new String[] {q, p}, true, ids);
        assertTrue(repository.getCcyPairCommonConfig(q).isTradeable());
        // Each later change raises the pair's change id by one.
        assertEquals(before + 1, ids[1]);
        // Both categories belong to p, so both array slots receive p's change id after the update.
        // IRCAT2 had no row before this call and now reads N.
        repository.setCcyPairCategoriesTradeable(p, new String[] {"IRCAT", "IRCAT2"}, false, ids);
        assertArrayEquals(new long[] {changeId(p), changeId(p)}, ids);
        assertEquals("N", column("TRADEABLEYN", "INTERESTCCYPAIRCATEGORYCONFIG", "CCYPAIR", p, "IRCAT", null));
        assertEquals("N", column("TRADEABLEYN", "INTERESTCCYPAIRCATEGORYCONFIG", "CCYPAIR", p, "IRCAT2", null));
        // An empty list gives an empty array of change ids, which fits an empty array.
        repository.setCcyPairsOwner(new String[0], "irB", new long[0]);
        repository.setCcyPairCategoriesTradeable(p, new String[0], true, new long[0]);
    }

    /** Waits for completed(), and records the order and thread of the callbacks in calls. */
    static class Waiter extends DatabaseCallback {
        /**
         * Counted down once in completed, which lets the test thread wait for a callback that runs
         * on the queue thread.
         */
        final CountDownLatch done = new CountDownLatch(1);
        final String name;
        final List<String> calls;

        Waiter(String name, List<String> calls) {
            this.name = name;
            this.calls = calls;
        }

        public void completed() {
            calls.add(name + "@" + Thread.currentThread().getName());
            done.countDown();
        }

        /**
         * Fails with the waiter's name if completed has not run within 30 seconds.
         */
        Waiter await() throws InterruptedException {
            assertTrue(name, done.await(30, TimeUnit.SECONDS));
            return this;
        }
    }

    /**
     * Each test gets a fresh DatabaseQueue but the shared repository, so queued work in one test
     * cannot delay another.
     */
    static LoadAndPersistingManager manager() {
        LoadAndPersistingManager manager = new LoadAndPersistingManager();
        manager.setRepository(repository);
        manager.setDatabaseQueue(new DatabaseQueue());
        return manager;
    }

    @Test
    public void job28_queuedSavesAndLoadsRunInOrderOnTheQueueThread() throws Exception {
        LoadAndPersistingManager manager = manager();
        String p = "IRFIRG";
        InterestCcyPairConfig s1 = pair(p, "IRCAT", "IRS1", 1, new double[] {NAN, 4}, new double[] {5, NAN});
        // Synchronized because callbacks add to it from the queue thread while the test thread
        // reads it afterwards.
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        Waiter[] w = {new Waiter("pair", calls), new Waiter("ccy", calls), new Waiter("commons", calls),
            new Waiter("pairs", calls), new Waiter("ccys", calls), new Waiter("commonsRead", calls)};
        // Saves a common config, two slot configs and one category tradeability, and names IRS2 as
        // active. The check below then expects IRS2's ACTIVEYN to be Y.
        manager.saveCcyPair(common(p, "irA", true, true), new InterestCcyPairConfig[] {s1, pair(p, "IRCAT", "IRS2", 2, new double[0], new double[0])},
            new InterestTradeability[] {tradeability(null, p, "IRCAT", true)}, new TimeSlot[0],
            new TimeSlot[] {slot(null, p, "IRCAT", "IRS2")}, w[0]);
        manager.saveCcy(new InterestCcyLimitsConfig[] {limits("IRF", "IRCAT", "IRS1", 5)},
            new InterestTradeability[] {tradeability("IRF", null, "IRCAT", true)}, new TimeSlot[0],
            new TimeSlot[] {slot("IRF", null, "IRCAT", "IRS1")}, w[1]);
        manager.saveCcyPairCommonConfigs(new InterestCcyPairCommonConfig[] {common(p, "irB", true, true)}, w[2]);
        manager.loadCcyPairs(w[3]);
        manager.loadCcys(w[4]);
        manager.loadCcyPairCommons(w[5]);
        // Only the last waiter is awaited. The assertions that follow still require all six
        // callbacks, in submission order, to be in calls by then.
        w[5].await();

        // The thread name is taken from the first callback. It must differ from the test thread,
        // and every callback must carry this same name.
        String thread = calls.get(0).substring(calls.get(0).indexOf('@') + 1);
        assertFalse(thread.equals(Thread.currentThread().getName()));
        List<String> expected = new ArrayList<String>();
        for (Waiter each : w) {
            assertNull(each.name, each.getException());
            expected.add(each.name + "@" + thread);
        }
        assertEquals(expected, calls);
        assertPair(s1, find((InterestCcyPairConfig[]) w[3].getLoadedData(), p, "IRS1"));
        // The save above marked IRS2 active, and the raw row confirms it.
        assertEquals("Y", column("ACTIVEYN", "INTERESTCCYPAIRTIMESLOTCONFIG", "CCYPAIR", p, "IRCAT", "IRS2"));
        assertEquals("Y", column("TRADEABLEYN", "INTERESTCCYCATEGORYCONFIG", "CCY", "IRF", "IRCAT", null));
        boolean ccy = false, owner = false;
        for (InterestCcyLimitsConfig each : (InterestCcyLimitsConfig[]) w[4].getLoadedData()) {
            ccy |= each.getCcy().equals("IRF") && each.getLowerBackstop() == 5;
        }
        for (InterestCcyPairCommonConfig each : (InterestCcyPairCommonConfig[]) w[5].getLoadedData()) {
            owner |= each.getCcyPair().equals(p) && each.getOwnerUser().equals("irB");
        }
        assertTrue(ccy && owner);
    }

    @Test
    public void aFailingStepRollsBackTheWholeSaveAndTheQueueGoesOn() throws Exception {
        LoadAndPersistingManager manager = manager();
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        String p = "IRHIRI";
        Waiter failed = new Waiter("failed", calls);
        // IRS7 has no slot, so marking it active fails after the pair and common configs have
        // already been written in the same save.
        manager.saveCcyPair(common(p, "irA", true, true), new InterestCcyPairConfig[] {pair(p, "IRCAT", "IRS1", 1, new double[0], new double[0])},
            new InterestTradeability[0], new TimeSlot[0], new TimeSlot[] {slot(null, p, "IRCAT", "IRS7")}, failed);
        Waiter failedCcy = new Waiter("failedCcy", calls);
        manager.saveCcy(new InterestCcyLimitsConfig[] {limits("IRH", "IRCAT", "IRS1", 1)}, new InterestTradeability[0],
            new TimeSlot[0], new TimeSlot[] {slot("IRH", null, "IRCAT", "IRS7")}, failedCcy);
        // The failure reaches the callback through getException rather than being thrown on the
        // test thread.
        assertTrue(failed.await().getException().getMessage().contains("No such currency pair time slot"));
        assertNotNull(failedCcy.await().getException());
        // Neither save left any slot behind, so the configs written before the failing step were
        // rolled back with it.
        assertEquals(Collections.emptyList(), slotNames(p));
        assertEquals(Collections.emptyList(), slotNames("IRH"));
        try {
            // With the common row rolled back, reading it throws Spring's
            // EmptyResultDataAccessException instead of returning null.
            repository.getCcyPairCommonConfig(p);
            fail("the common config should have been rolled back");
        } catch (EmptyResultDataAccessException expected) {
        }

        Waiter saved = new Waiter("saved", calls);
        // A save queued after two failures still runs and commits, so a failure does not stop the
        // queue.
        manager.saveCcyPairCommonConfig(common(p, "irB", false, true), saved);
        assertNull(saved.await().getException());
        assertEquals("irB", repository.getCcyPairCommonConfig(p).getOwnerUser());
    }

    @Test
    public void theLockHoldsUntilTheTransactionEnds() throws Exception {
        final TransactionTemplate transaction = new TransactionTemplate(repository.getTransactionManager());
        final CountDownLatch locked = new CountDownLatch(1), release = new CountDownLatch(1);
        // Takes the lock inside a transaction, signals, then holds the transaction open until
        // released. An interrupt is wrapped because the callback cannot throw a checked exception.
        Thread holder = new Thread(() -> transaction.execute(status -> {
            repository.lockInterestApiForCurrentTransaction();
            locked.countDown();
            try {
                release.await();
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
            return null;
        }));
        holder.start();
        assertTrue(locked.await(10, TimeUnit.SECONDS));
        FutureTask<Object> second = new FutureTask<Object>(() -> transaction.execute(status -> {
            repository.lockInterestApiForCurrentTransaction();
            return null;
        }));
        new Thread(second).start();
        // Half a second gives the second transaction time to finish if the lock did not block it.
        Thread.sleep(500);
        assertFalse("a second transaction must wait for the lock", second.isDone());
        release.countDown();
        // Once the first transaction ends, the second must get the lock within 10 seconds.
        second.get(10, TimeUnit.SECONDS);
        holder.join();
    }

    @Test
    public void defaultSavesReplaceOnlyTheDefaultsAndLeaveNormalMode() throws Exception {
        LoadAndPersistingManager manager = manager();
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        String p = "IRJIRK";
        // Normal-mode configs under slot IRLIVE; the default saves below must leave them alone.
        repository.writeInterestCcyPairConfig(pair(p, "IRCAT", "IRLIVE", 1, new double[0], new double[0]));
        repository.writeInterestCcyLimitsConfig(limits("IRJ", "IRCAT", "IRLIVE", 1));
        // Defaults are saved twice, first under IRD1 and then under IRD2. Reading back only IRD2
        // shows that each default save replaces the earlier defaults instead of adding to them.
        for (String name : new String[] {"IRD1", "IRD2"}) {
            manager.saveCcyPairAsDefault(common(p, "irA", false, true), new InterestCcyPairConfig[] {pair(p, "IRCAT", name, 2, new double[] {3}, new double[] {NAN})},
                new InterestTradeability[] {tradeability(null, p, "IRCAT", true)}, new TimeSlot[] {slot(null, p, "IRCAT", name)},
                new Waiter("pair", calls));
            manager.saveCcyAsDefault("IRJ", new InterestCcyLimitsConfig[] {limits("IRJ", "IRCAT", name, 2)},
                new InterestTradeability[] {tradeability("IRJ", null, "IRCAT", true)}, new TimeSlot[] {slot("IRJ", null, "IRCAT", name)},
                new Waiter("ccy", calls));
        }
        Waiter pairDefaults = new Waiter("pairDefaults", calls), ccyDefaults = new Waiter("ccyDefaults", calls);
        manager.loadCcyPairDefaults(p, pairDefaults);
        manager.loadCcyDefaults("IRJ", ccyDefaults);
        InterestCcyPairConfig[] pairs = (InterestCcyPairConfig[]) pairDefaults.await().getLoadedData();
        InterestCcyLimitsConfig[] ccys = (InterestCcyLimitsConfig[]) ccyDefaults.await().getLoadedData();
        // Six callbacks: two default saves in each of two rounds, plus the two loads.
        assertEquals(6, calls.size());
        assertEquals(1, pairs.length);
        assertEquals("IRD2", pairs[0].getTimeSlotName());
        assertArrayEquals(new double[] {3}, pairs[0].getBidRungAmountOverrides(), 0);
        assertEquals(1, ccys.length);
        assertEquals("IRD2", ccys[0].getTimeSlotName());
        // The defaults include the saved owner and the IRD2 currency slot.
        repository.setWorkWithDefaults(true);
        try {
            assertEquals("irA", repository.getCcyPairCommonConfig(p).getOwnerUser());
            assertNotNull(repository.getCcyTimeSlot("IRJ", "IRCAT", "IRD2"));
        } finally {
            repository.setWorkWithDefaults(false);
        }
        // After the default saves, normal mode still lists only IRLIVE, so the manager left the
        // repository in normal mode and did not touch the live slots.
        assertEquals(Collections.singletonList("IRLIVE"), slotNames(p));
        assertEquals(Collections.singletonList("IRLIVE"), slotNames("IRJ"));
    }
}
