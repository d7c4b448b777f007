/*
 * Inserts books, book-to-area mappings, end-of-day rate sets and spot rows once before all tests.
 * It then checks book lookup through UtilsRepositoryImpl and mid rates through
 * EODRatesRepositoryImpl, and each repository is given the shared DataSource by setter.
 */
package com.db.reflex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.Statement;

import javax.sql.DataSource;

import org.junit.BeforeClass;
import org.junit.Test;

import com.db.reflex.database.exception.BadEODRateException;
import com.db.reflex.database.load.AreaPortfolio;

/**
 * Jobs 11 and 12 through the Spring JDBC repositories over the stand-in's DataSource, with rows
 * keyed QR*.
 */
public class StaticDataRepositoryTest {

    private static DataSource dataSource;

    @BeforeClass
    public static void insert() throws Exception {
        dataSource = RMSDataSourceContextFactory.createDataSource("reflex", "user", "pw", -1);
        try (Connection connection = dataSource.getConnection(); Statement st = connection.createStatement()) {
            for (String row : new String[] {
                "insert into BOOK values ('QRBOOK')",
                "insert into BOOK values ('QRLONGBOOK1')",
                "insert into WSSTORMSBOOKMAPDETAIL values ('QRMAPPED','QRAREA','QRPF1')",
                "insert into WSSTORMSBOOKMAPDETAIL values ('QRLONGBOOK2','QRAREA','QRPF2')",
                "insert into WSSTORMSBOOKMAPDETAIL values ('QRLONGBOOK2','QRAREA','QRPF3')",
                "insert into RATESET values (990001, 1, date '2090-01-01', 'RRATES_EOD_ASIA')",
                "insert into RATESET values (990002, 1, date '2090-01-02', 'RRATES_EOD_ASIA')",
                "insert into RATESET values (990003, 1, date '2090-01-03', 'RRATES_EOD_LDN')",
                "insert into SPOT values (990001, 1, 'QRA', 'QRB', 2)",
                "insert into SPOT values (990002, 1, 'QRA', 'QRC', 4)",
                "insert into SPOT values (990002, 2, 'QRA', 'QRD', 8)",
                "insert into SPOT values (990003, 1, 'QRA', 'QRE', 5)" }) {
                st.executeUpdate(row);
            }
            // Commits only when the connection does not auto-commit, so the rows are visible to
            // the repositories' own connections either way.
            if (!connection.getAutoCommit()) {
                connection.commit();
            }
        }
    }

    @Test
    public void job11ChecksShortBooksThroughTheProcedureAndLongOnesThroughTheMap() {
        UtilsRepositoryImpl repository = new UtilsRepositoryImpl();
        repository.setDataSource(dataSource);
        assertTrue(repository.checkBook("QRBOOK"));
        // Up to eight characters only the procedure counts, over eight only the map table.
        assertFalse(repository.checkBook("QRMAPPED"));
        assertFalse(repository.checkBook("QRLONGBOOK1"));
        assertTrue(repository.checkBook("QRLONGBOOK2"));
        // QRLONGBOOK2 has two map rows, and the test expects them back in insert order with QRPF2
        // first, while an unknown book gives an empty array, not null.
        AreaPortfolio[] found = repository.getAreaPortfolio("QRLONGBOOK2");
        assertEquals(2, found.length);
        assertEquals(new AreaPortfolio("QRAREA", "QRPF2"), found[0]);
        assertEquals(0, repository.getAreaPortfolio("QRNONE").length);
    }

    @Test
    public void job12GivesMidRatesOfTheNewestEndOfDaySetBothWaysRound() throws Exception {
        EODRatesRepositoryImpl repository = new EODRatesRepositoryImpl();
        repository.setDataSource(dataSource);
        repository.start();
        // Only the SPOT row for QRA and QRC, with value 4, is expected to be loaded, and one
        // direction gives 4 while the other gives its reciprocal 0.25.
        assertEquals(0.25, repository.getMidRate("QRAQRC"), 0);
        assertEquals(4, repository.getMidRate("QRCQRA"), 0);
        // Each pair is expected to be missing for its own reason. QRAQRB is in the older ASIA set
        // 990001, and QRAQRD carries 2 in its second column where set 990002 has 1. QRAQRE is in
        // the newer set 990003 of type RRATES_EOD_LDN, so only the newest ASIA set counts.
        for (String notLoaded : new String[] { "QRAQRB", "QRAQRD", "QRAQRE" }) {
            try {
                repository.getMidRate(notLoaded);
                fail(notLoaded + " is not in the newest set");
            } catch (BadEODRateException expected) {
                // The exception is expected to name the pair that was asked for.
                assertEquals(notLoaded, expected.getCcyPair());
            }
        }
    }
}
