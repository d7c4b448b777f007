/*
 * Checks that the database-backed factory builds a JMS channel configuration from ApplicationData
 * rows named after the channel. Each setting with no row gets a default. The test seeds rows,
 * gives the data source to the repository and the repository to the factory, then reads the prices
 * channel and its variant 2.
 */
package com.db.reflex.jms.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.sql.DataSource;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

import com.db.reflex.database.ApplicationDataRepositoryImpl;
import com.db.reflex.database.RMSDataSourceContextFactory;
import com.db.reflex.messages.jms.configuration.JMSChannelConfiguration;

public class DatabaseJMSChannelConfigurationFactoryImplTest {

    @Test
    public void buildsTheChannelFromItsRowsWithDefaultsForTheRest() {
        DataSource dataSource = RMSDataSourceContextFactory.createDataSource("reflex", "user", "pw", -1);
        // Each row is a setting name and value. pricesx.channel checks that a name only starting
        // with prices is not read as the prices channel, and prices-2.server is meant only for
        // variant 2.
        String[][] rows = {{"prices.server", "tcp://appcfg"}, {"prices.channel", "PRICES"},
            {"prices.jmsShareConnection", "false"}, {"prices.compress", "true"}, {"prices.ttl", "1000"},
            {"prices.ack", "auto"}, {"prices.isTransacted", "true"}, {"prices.deliveryMode", "persistent"},
            {"pricesx.channel", "OTHER"}, {"prices-2.server", "tcp://tier2"}};
        for (String[] row : rows) {
            // Every row shares the first column ReflexJMS-APPCFG-appcfg8, which holds the appcfg8
            // and APPCFG arguments later given to getConfiguration. The cast passes the two
            // strings as the two bind values.
            new JdbcTemplate(dataSource).update("insert into ApplicationData values ('ReflexJMS-APPCFG-appcfg8', ?, ?, 1)",
                                                (Object[]) row);
        }
        ApplicationDataRepositoryImpl repository = new ApplicationDataRepositoryImpl();
        repository.setDataSource(dataSource);
        DatabaseJMSChannelConfigurationFactoryImpl factory = new DatabaseJMSChannelConfigurationFactoryImpl();
        factory.setRepository(repository);

        JMSChannelConfiguration c = factory.getConfiguration("appcfg8", "APPCFG", "prices");
        assertEquals("tcp://appcfg", c.getServerName());
        assertEquals("PRICES", c.getChannel());
        assertFalse(c.isShareConnection());
        assertTrue(c.isCompressed());
        assertTrue(c.isTransacted());
        assertEquals(1000, c.getTtl());
        assertEquals("auto", c.getAcknowledgeMode());
        assertEquals("persistent", c.getDeliveryMode());

        // Variant 2 reads only prices-2 rows, so none of the prices values carry over. Its channel
        // stays null and each other setting takes its default, such as a ttl of 7200000.
        c = factory.getConfiguration("appcfg8", "APPCFG", "prices", 2);
        assertEquals("tcp://tier2", c.getServerName());
        assertNull(c.getChannel());
        assertTrue(c.isShareConnection());
        assertFalse(c.isCompressed());
        assertFalse(c.isTransacted());
        assertEquals(7200000, c.getTtl());
        assertEquals("default", c.getAcknowledgeMode());
        assertEquals("default", c.getDeliveryMode());
    }
}
