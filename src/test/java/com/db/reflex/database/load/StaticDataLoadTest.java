/*
 * Seeds currency, city, holiday, book, user-map, person and cancel-reason rows once over a single
 * shared connection and commits them, then reads each back through its loader and checks the
 * mapped fields. The business-date tests take their roll cities and times either from the seeded
 * currencies, through a repository on the raw JDBC connection, or from Currency objects built in
 * memory. The book test closes the shared session partway through and reopens it with
 * isConnected(true), so tests that run after it use the reopened session.
 */
package com.db.reflex.database.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.db.reflex.common.exception.StaticDataException;
import com.db.reflex.database.connection.defaultImpl.DBConnectionImpl;
import com.db.reflex.database.data.City;
import com.db.reflex.database.data.Currency;
import com.db.reflex.database.data.HolidayData;
import com.db.reflex.database.data.PICancelReason;
import com.db.reflex.database.data.UserMap;
import com.db.tradingplus.common.domain.FinDate;

/**
 * Jobs 9, 10, 11, 13 and 14 through loaders on a DBConnectionImpl, with rows keyed QS*.
 */
public class StaticDataLoadTest {

    /**
     * Shared by every test and by both class hooks; job11 closes its JDBC session and reopens it,
     * so the seeded rows must already be committed by then.
     */
    private static DBConnectionImpl conn;

    @BeforeClass
    public static void connectAndInsert() throws Exception {
        conn = new DBConnectionImpl();
        conn.connect("reflex", "user", "pw");
        // Try-with-resources closes the statement, while the connection stays open for the tests.
        try (Statement st = conn.getConnection().createStatement()) {
            // The second CURRENCY insert names only five columns, so the description, inactive
            // date and the other columns stay null, which job9 relies on when it expects a null
            // inactive date for QS2. One QS1 holiday lies far ahead and one far back, so job9 can
            // check that the holiday load keeps the later one only. QSLONGBOOK is in the map table
            // but not in BOOK. The person e-mails mix case and carry Open or Closed. The cancel
            // reasons carry an order column that is the reverse of their insert order.
            for (String row : new String[] {
                "insert into CURRENCY values ('QS1','N',1.5,0.0001,4,'Static one','MTWTF','QS1','QSRUN','N','MAJOR',date '2030-01-31','NYC','1700',2,'N')",
                "insert into CURRENCY (CCY,NONDELIVERABLEYN,VALUEDATEROLLCITY,VALUEDATEROLLTIME,ARABICYN) values ('QS2','Y','LDN','2300','Y')",
                "insert into CITY values ('QSC','Static City','Nowhere','Y',-5,-5,-4,'W','NYC')",
                "insert into HOLIDAY values ('QS1', date '2090-09-25')",
                "insert into HOLIDAY values ('QS1', date '2000-01-03')",
                "insert into BOOK values ('QSBOOK1')",
                "insert into WSSTORMSBOOKMAPDETAIL values ('QSBOOK1','QSAREA','QSPF1')",
                "insert into WSSTORMSBOOKMAPDETAIL values ('QSLONGBOOK','QSAREA','QSPF2')",
                "insert into REFLEXUSERMAP values ('qs.user@x.com','QSReflex','QSORA')",
                "insert into FULLDBPERSON values ('QS.Open@X.com','QSLDN','Open')",
                "insert into FULLDBPERSON values ('qs.closed@x.com','QSNYC','Closed')",
                "insert into APPLICATIONDATA values ('ReflexTraderGui','spotCancelReason.qsLate','Too late',2)",
                "insert into APPLICATIONDATA values ('ReflexTraderGui','spotCancelReason.qsWide','Too wide',1)",
                "insert into APPLICATIONDATA values ('ReflexTraderGui','forwardCancelReason.qsFwd','Forward',3)" }) {
                st.executeUpdate(row);
            }
        }
        // Committed so that the rows survive job11 closing the session and are visible to any
        // other session.
        conn.getConnection().commit();
    }

    @AfterClass
    public static void disconnect() {
        conn.disconnect();
    }

    /**
     * Finds an item by currency code or city ID with a linear scan and returns null when nothing
     * matches, so a missing seed row shows up as a NullPointerException in the caller. Any item
     * that is not a Currency is cast to City, so an array of another type throws
     * ClassCastException.
     */
    private static Object byKey(Object[] items, String key) throws Exception {
        for (Object item : items) {
            Object id = (item instanceof Currency) ? ((Currency) item).getCurrency() : ((City) item).getCityID();
            if (key.equals(id)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void job9LoadsCurrenciesCitiesAndLaterHolidays() throws Exception {
        // loadAll returns every currency in the table, not just the seeded ones, so byKey picks
        // out QS1 and QS2.
        Currency[] currencies = new CurrencyLoad(conn).loadAll();
        Currency one = (Currency) byKey(currencies, "QS1");
        assertEquals("Static one", one.getCcyDescription());
        assertEquals(0.0001f, one.getPrecision(), 0f);
        assertEquals(4, one.getDecimalPlace());
        assertEquals("1700", one.getValueDateRollTime());
        assertEquals(2030, one.getInactiveDate().get(Calendar.YEAR));
        // The ARABICYN flag 'N' maps to false; QS2's 'Y' below maps to true.
        assertFalse(one.isArabic());
        Currency two = (Currency) byKey(currencies, "QS2");
        assertTrue(two.isArabic());
        // A null INACTIVEDATE column comes back as a null Calendar rather than a default date.
        assertNull(two.getInactiveDate());
        // Holds only codes whose NONDELIVERABLEYN is 'Y': QS2 is in the list and QS1 ('N') is not.
        List nonDeliverables = new CurrencyLoad(conn).loadNonDeliverables();
        assertTrue(nonDeliverables.contains("QS2"));
        assertFalse(nonDeliverables.contains("QS1"));

        City city = (City) byKey(new CityLoad(conn).loadAll(), "QSC");
        assertEquals("Static City", city.getCityName());
        // Of the three offsets -5, -5 and -4 in the CITY row, the third is the one read as the
        // London summer adjustment.
        assertEquals(-4, city.getLondonSummerGMTAdjustment());
        assertEquals("NYC", city.getSeasonChangesWithCityID());

        HolidayData holidays = new HolidayLoad(conn).loadAll();
        // The holiday load keeps the 2090 date and drops the 2000 one; FinDate.parse must use the
        // loader's own DATE_FORMAT so that the dates compare equal to the loaded ones.
        assertTrue(holidays.contains("QS1", FinDate.parse("25-Sep-2090", HolidayLoad.DATE_FORMAT)));
        assertFalse(holidays.contains("QS1", FinDate.parse("03-Jan-2000", HolidayLoad.DATE_FORMAT)));
    }

    /**
     * Returns epoch milliseconds for a wall time in GMT. clear() zeroes the seconds and
     * milliseconds that getInstance would otherwise take from the current time, and the month is
     * converted to Calendar's zero-based form, so gmt(2025, 1, 15, 22, 0) means 22:00:00.000 GMT
     * on the 15th of January.
     */
    private static long gmt(int year, int month, int day, int hour, int minute) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(year, month - 1, day, hour, minute);
        return c.getTimeInMillis();
    }

    /**
     * A business date is a date only, so it must come back at midnight; the day of the month is
     * all the callers compare.
     */
    private static int day(BusinessDateRepository repository, long time, String ccy1, String ccy2) throws Exception {
        Calendar date = repository.getCurrentBusinessDate(time, ccy1, ccy2);
        assertEquals(0, date.get(Calendar.HOUR_OF_DAY));
        return date.get(Calendar.DAY_OF_MONTH);
    }

    @Test
    public void job10RollsTheBusinessDateOnceEitherCurrencyHasRolled() throws Exception {
        // QS1 rolls at 17:00 New York (22:00 GMT in winter), QS2 at 23:00 London (23:00 GMT).
        BusinessDateRepository repository = new BusinessDateRepositoryImpl(conn.getConnection());
        // At 21:59 GMT on the 15th neither QS1 (22:00 GMT) nor QS2 (23:00 GMT) has rolled, so the
        // date is still the 15th.
        assertEquals(15, day(repository, gmt(2025, 1, 15, 21, 59), "QS1", "QS2"));
        // At 22:00 only QS1 has rolled, which is enough to move the pair to the 16th.
        assertEquals(16, day(repository, gmt(2025, 1, 15, 22, 0), "QS1", "QS2"));
        // Swapping the currencies gives the same answer, so neither argument position decides the
        // roll.
        assertEquals(16, day(repository, gmt(2025, 1, 15, 22, 0), "QS2", "QS1"));
        // With QS2 on both sides, 22:30 is before its 23:00 roll, so the date stays on the 15th.
        assertEquals(15, day(repository, gmt(2025, 1, 15, 22, 30), "QS2", "QS2"));
        // On a Sunday every currency rolls at 04:00 GMT.
        assertEquals(19, day(repository, gmt(2025, 1, 19, 3, 59), "QS1", "QS2"));
        // 04:00 GMT on Sunday the 19th is before both weekday roll times, yet the date moves to
        // the 20th, so the Sunday rule takes over from the per-currency times.
        assertEquals(20, day(repository, gmt(2025, 1, 19, 4, 0), "QS1", "QS2"));
    }

    /**
     * Builds a Currency with only its code, roll city and roll time, which is all the array-based
     * repository reads in this test.
     */
    private static Currency currency(String ccy, String city, String time) {
        Currency currency = new Currency();
        currency.setCurrency(ccy);
        currency.setValueDateRollCity(city);
        currency.setValueDateRollTime(time);
        return currency;
    }

    @Test
    public void businessDateFollowsDaylightSavingAndRejectsABadRollTime() throws Exception {
        // Built from an array, not a connection, so only these three currencies are known; QSX's
        // roll time has five characters.
        BusinessDateRepository repository = new BusinessDateRepositoryImpl(new Currency[] {
            currency("QSN", "NYC", "1700"), currency("QSK", "ACK", "0700"), currency("QSX", "NYC", "17:00") });
        // 17:00 New York is 21:00 GMT in summer.
        assertEquals(17, day(repository, gmt(2025, 7, 16, 21, 0), "QSN", "QSN"));
        // 07:00 Auckland is 18:00 GMT in the southern summer.
        assertEquals(15, day(repository, gmt(2025, 1, 15, 17, 59), "QSK", "QSK"));
        // At 18:00 GMT the Auckland roll has passed and QSK moves to the 16th, while a minute
        // earlier it was still the 15th.
        assertEquals(16, day(repository, gmt(2025, 1, 15, 18, 0), "QSK", "QSK"));
        // QSN alone is valid, so the failure comes from QSX; the message has to quote the bad roll
        // time so that it can be found.
        try {
            repository.getCurrentBusinessDate(gmt(2025, 1, 15, 12, 0), "QSN", "QSX");
            fail("a roll time not of four characters is refused");
        } catch (StaticDataException expected) {
            assertTrue(expected.getMessage().contains("17:00"));
        }
    }

    @Test
    public void job11ChecksBooksAndAreaPortfolios() throws Exception {
        // The checker holds the shared connection, which the second half of this test closes under
        // it.
        CheckBook check = new CheckBook(conn);
        // A book listed in BOOK passes; QSNOBOOK is in no table and fails.
        assertTrue(check.checkBook("QSBOOK1"));
        assertFalse(check.checkBook("QSNOBOOK"));
        // QSLONGBOOK has no BOOK row, so this lookup goes by the map table alone.
        AreaPortfolio ap = check.getAreaPortfolio("QSLONGBOOK");
        assertEquals("QSAREA", ap.getArea());
        assertEquals("QSPF2", ap.getPortfolio());
        // An unmapped book gives null, not an empty AreaPortfolio.
        assertNull(check.getAreaPortfolio("QSNOBOOK"));
        // The reverse lookup goes from area and portfolio to the book, and gives null when no row
        // matches.
        assertEquals("QSBOOK1", check.checkAreaPortfolio("QSAREA", "QSPF1"));
        assertNull(check.checkAreaPortfolio("QSAREA", "QSNONE"));
        // The map is keyed by book name, and the check depends on AreaPortfolio comparing by
        // value.
        Map all = check.loadAllAreaPorfolio();
        assertEquals(new AreaPortfolio("QSAREA", "QSPF1"), all.get("QSBOOK1"));

        // The session is lost and another user of the shared connection reconnects it.
        conn.getConnection().close();
        // isConnected(true) reopens the lost session; each check after it shows the checker
        // working on the new session instead of failing on the closed one.
        assertTrue(conn.isConnected(true));
        assertTrue(check.checkBook("QSBOOK1"));
        assertEquals("QSPF2", check.getAreaPortfolio("QSLONGBOOK").getPortfolio());
        assertEquals("QSBOOK1", check.checkAreaPortfolio("QSAREA", "QSPF1"));
        assertEquals(new AreaPortfolio("QSAREA", "QSPF1"), check.loadAllAreaPorfolio().get("QSBOOK1"));
    }

    @Test
    public void job13LoadsUsersAndOpenAccountLocations() throws Exception {
        UserMap users = new UserMapLoad(conn).loadAll();
        // Lookups ignore case: the upper-case e-mail finds the lower-case row, and the lower-case
        // name finds QSReflex, while results keep their stored case.
        assertEquals("QSReflex", users.getReflexUser("QS.USER@X.COM"));
        assertEquals("qs.user@x.com", users.getRMSUser("qsreflex"));
        assertEquals("QSORA", users.getRMSOracleAccount("qs.user@x.com"));

        UserLocationLoad locations = new UserLocationLoadImpl(conn);
        Map map = locations.loadUsersLocation();
        assertEquals("QSLDN", map.get("qs.open@x.com"));
        assertFalse(map.containsKey("qs.closed@x.com"));
    }

    /**
     * Keeps only names starting "qs", which ignores reasons from other data and also shows that
     * the load has stripped the "spotCancelReason." or "forwardCancelReason." prefix; the load
     * order is kept.
     */
    private static List<String> names(PICancelReason[] reasons) {
        List<String> names = new ArrayList<String>();
        for (PICancelReason reason : reasons) {
            if (reason.getName().startsWith("qs")) {
                names.add(reason.getName() + "=" + reason.getValue());
            }
        }
        return names;
    }

    @Test
    public void job14LoadsCancelReasonsInOrderWithoutPrefix() throws Exception {
        PICancelReasonLoad load = new PICancelReasonLoadImpl(conn);
        // qsWide (order 1) comes before qsLate (order 2) even though it was inserted second, so
        // the reasons are sorted by the order column; the forward list holds only the forward key.
        assertEquals("[qsWide=Too wide, qsLate=Too late]", names(load.loadSpotPICancelReasons()).toString());
        assertEquals("[qsFwd=Forward]", names(load.loadForwardPICancelReasons()).toString());
    }
}
