/*
 * Runs each way of obtaining a DataSource from RMSDataSourceContextFactory against a live
 * database. Each run checks that a connection works by reading the Software column of the Version
 * table, which is expected to be Reflex.
 */
package com.db.reflex.database;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

public class RMSDataSourceContextFactoryTest {

    static final String URL = "jdbc:oracle:thin:@localhost:1521:reflex";

    private static String software(DataSource dataSource) throws Exception {
        try (Connection connection = dataSource.getConnection();
             ResultSet rs = connection.createStatement().executeQuery("select Software from Version")) {
            rs.next();
            return rs.getString(1);
        }
    }

    @Test
    public void everyFactoryMethodGivesAWorkingDataSource() throws Exception {
        // Each context is closed after use, while the DataSource from createDataSource is used
        // without a context.
        ApplicationContext context = RMSDataSourceContextFactory.create(URL, "user", "pw", -1, null);
        assertEquals("Reflex", software((DataSource) context.getBean("rmsDataSource")));
        ((ConfigurableApplicationContext) context).close();

        context = RMSDataSourceContextFactory.createUsingAlias("reflex", "user", "pw", 2);
        assertEquals("Reflex", software((DataSource) context.getBean("rmsDataSource")));
        ((ConfigurableApplicationContext) context).close();

        assertEquals("Reflex", software(RMSDataSourceContextFactory.createDataSource("reflex", "user", "pw", 1)));
    }

    @Test
    public void switchesToTheFailoverUrlWhenThePrimaryFails() throws Exception {
        // The primary URL has a driver prefix that no driver accepts, so a Reflex answer shows the
        // connection came through the failover URL passed last.
        ApplicationContext context = RMSDataSourceContextFactory.create("jdbc:unknown:primary", "user", "pw", 1, URL);
        FailoverDataSource dataSource = (FailoverDataSource) context.getBean("rmsDataSource");
        assertEquals("Reflex", software(dataSource));
        ((ConfigurableApplicationContext) context).close();
    }
}
