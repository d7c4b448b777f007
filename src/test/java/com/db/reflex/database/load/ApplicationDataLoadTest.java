/*
 * Checks that rows in the ApplicationData table reach the shared Configuration store, both through
 * the Spring-style repository and loader and through ApplicationDataLoad on a direct connection.
 * The rows are inserted once for the whole class, so every test reads the same data. Each test
 * then sets properties or system properties, and the @After step deletes those keys so later tests
 * start clean. The tests check several rules: application names match without regard to case, keys
 * with several values come back grouped, and the JMS and SMTP names depend on jmsEnv.
 */
package com.db.reflex.database.load;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.db.reflex.database.ApplicationConfigurationLoader;
import com.db.reflex.database.ApplicationDataRepositoryImpl;
import com.db.reflex.database.RMSDataSourceContextFactory;
import com.db.reflex.database.connection.defaultImpl.DBConnectionImpl;
import com.db.reflex.database.data.ApplicationData;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.ConfigurationException;

public class ApplicationDataLoadTest {

    private static DataSource dataSource;

    @BeforeClass
    public static void insertRows() {
        dataSource = RMSDataSourceContextFactory.createDataSource("reflex", "user", "pw", -1);
        // Each row binds positionally to the table's columns with no column list. The fourth value
        // travels with the value into ApplicationData, as the grouped assertion on ("big", 2)
        // shows. AppCfgRead has two appcfg.size rows, which gives one key with two values.
        Object[][] rows = {
            {"AppCfgRead", "appcfg.colour", "red", 1}, {"AppCfgRead", "appcfg.size", "big", 2},
            {"AppCfgRead", "appcfg.size", "small", 3}, {"AppCfgReadLater", "appcfg.colour", "blue", 1},
            {"ReflexSMTP-appcfg5", "smtp.to", "a@appcfg", 1}, {"ReflexSMTP-appcfg5", "smtp.to", "b@appcfg", 2},
            {"ReflexSMTP-appcfg5", "smtp.cc", "c@appcfg", 1}, {"ReflexJMS-UK-appcfg5", "prices.server", "uk", 1}};
        for (Object[] row : rows) {
            new JdbcTemplate(dataSource).update("insert into ApplicationData values (?, ?, ?, ?)", row);
        }
    }

    @After
    public void clearConfiguration() {
        // Covers every key the tests write, including the system properties set in the JMS and
        // session tests, so no test sees values left by another.
        for (String key : new String[] {"jmsEnv", "appcfg.colour", "appcfg.size", "smtp.to", "smtp.cc", "database",
                                          "reflex.database.user", "reflex.database.password"}) {
            Configuration.deleteProperty(key);
        }
    }

    @Test
    public void repositoryAndLoaderFillTheConfiguration() {
        ApplicationDataRepositoryImpl repository = new ApplicationDataRepositoryImpl();
        repository.setDataSource(dataSource);
        // The lookup uses a lower-case name while the rows were inserted as "AppCfgRead", so the
        // repository has to match names regardless of case.
        assertEquals("red", repository.getApplicationProperties("appcfgread").get("appcfg.colour"));

        ApplicationConfigurationLoader loader = new ApplicationConfigurationLoader();
        loader.setApplicationDataRepository(repository);
        // The order of applications matters: AppCfgReadLater is applied after AppCfgRead, and the
        // assertion expects its "blue" to replace "red".
        loader.setApplications(Arrays.asList("AppCfgRead", "AppCfgReadLater"));
        loader.start();
        assertEquals("blue", Configuration.getProperty("appcfg.colour"));
        // appcfg.size has two values, and either one is accepted, so the test does not pin which
        // of them wins.
        assertTrue(Arrays.asList("big", "small").contains(Configuration.getProperty("appcfg.size")));
    }

    @Test
    public void loadsGroupValuesAndQualifyTheJmsAndSmtpNames() throws Exception {
        DBConnectionImpl conn = new DBConnectionImpl();
        conn.connect("reflex", "user", "pw");
        ApplicationDataLoad load = new ApplicationDataLoad(conn);

        HashMap grouped = load.load("AppCfgRead");
        // The group comes back as a Vector of ApplicationData, and it is copied into a plain
        // Vector so that equals compares it element by element with the List.
        assertEquals(Arrays.asList(new ApplicationData("big", 2), new ApplicationData("small", 3)),
                     new Vector((Vector) grouped.get("appcfg.size")));
        // Three entries: one colour value plus the two size values, each counted separately.
        assertEquals(3, load.loadm("AppCfgRead").size());
        assertTrue(load.loadm("AppCfgRead").contains("appcfg.size", new ApplicationData("small", 3)));
        // Without jmsEnv set, the JMS application name cannot be qualified, so the load must fail
        // with ConfigurationException.
        try {
            load.load("ReflexJMS");
            fail("jmsEnv is mandatory for ReflexJMS");
        } catch (ConfigurationException expected) {
        }

        System.setProperty("jmsEnv", "appcfg5");
        // With jmsEnv "appcfg5", the lower-case name resolves to the ReflexJMS-UK-appcfg5 rows,
        // which hold exactly one property.
        assertEquals(1, load.load("reflexjms").size());
        ApplicationDataLoad.loadConfiguration(conn, "ReflexSMTP");
        // Loading twice must not add the values a second time: smtp.to stays as its two values
        // joined by a comma in row order, not four.
        ApplicationDataLoad.loadConfiguration(conn, "ReflexSMTP");
        Map properties = Configuration.getConfigurationDatabaseProperties();
        assertEquals("a@appcfg,b@appcfg", properties.get("smtp.to"));
        assertEquals("c@appcfg", properties.get("smtp.cc"));
        conn.disconnect();
    }

    @Test
    public void loadingByNameLeavesNoSessionOpen() throws Exception {
        // The single-argument loadConfiguration takes its database name and credentials from these
        // properties and opens its own connection.
        System.setProperty("database", "reflex");
        System.setProperty("reflex.database.user", "user");
        System.setProperty("reflex.database.password", "pw");
        JdbcTemplate jdbc = new JdbcTemplate(dataSource);
        String sessions = "select count(*) from information_schema.system_sessions";
        // Counts the database's open sessions before and after three loads; if they are equal,
        // each load closed the connection it opened.
        int before = jdbc.queryForInt(sessions);
        for (int i = 0; i < 3; i++) {
            ApplicationDataLoad.loadConfiguration("AppCfgRead");
        }
        assertEquals(before, jdbc.queryForInt(sessions));
        assertEquals("red", Configuration.getProperty("appcfg.colour"));
    }
}
