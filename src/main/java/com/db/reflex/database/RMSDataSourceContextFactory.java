package com.db.reflex.database;

import com.db.reflex.database.connection.DBConnectionParams;

import java.util.Properties;

import javax.sql.DataSource;

import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

/**
 * Builds the rmsDataSource.xml context over a parent holding the primary and failover Properties
 * beans, which that file can refer to.
 */
public class RMSDataSourceContextFactory {

    public static ApplicationContext create(String databaseUrl, 
                                            String user, 
                                            String password, 
                                            int maxConnectionCacheSize,
                                            String failoverDatabaseURL) {

        
        GenericApplicationContext parentContext = new GenericApplicationContext();

        parentContext.registerBeanDefinition("failoverProperties", new RootBeanDefinition(java.util.Properties.class));

        parentContext.registerBeanDefinition("primaryProperties", new RootBeanDefinition(java.util.Properties.class));

        // The parent must be refreshed before getBean, and the beans are filled in after creation,
        // before the child context starts.
        parentContext.refresh();

        Properties props = (Properties) parentContext.getBean("primaryProperties");        
        Properties failoverProps = (Properties) parentContext.getBean("failoverProperties");        

        props.put(FailoverDataSource.DBURL, databaseUrl);
        props.put(FailoverDataSource.USER, user);
        props.put(FailoverDataSource.PASSWORD, password);
        
        // A value of -1 means the size is not given, and a limit of 1 is used then.
        if (maxConnectionCacheSize == -1) {            
            props.put(FailoverDataSource.MAXCONNECTIONLIMIT, "1");
        } else {
            props.put(FailoverDataSource.MAXCONNECTIONLIMIT, ""+maxConnectionCacheSize);
        }

        
        // The failover set begins as a copy of the primary, so only its URL can differ.
        failoverProps.putAll(props);
        
        // set failover url if available
        if (failoverDatabaseURL != null) {
            failoverProps.put(FailoverDataSource.DBURL, failoverDatabaseURL);
        }

        return new ClassPathXmlApplicationContext(new String[] {"/rmsDataSource.xml"}, parentContext);
    }


    /**
     * Primary and failover use the same alias URL, so failover only reopens the same database.
     */
    public static ApplicationContext createUsingAlias(String alias, 
                                            String user, 
                                            String password, 
                                            int maxConnectionCacheSize) {

        return create(DBConnectionParams.getDatabaseConnectionString(alias),
                                                        user,
                                                        password,
                                                        maxConnectionCacheSize,
                                                        DBConnectionParams.getDatabaseConnectionString(alias));
    }

    /**
     * Returns the rmsDataSource bean; the context it came from is not kept, so it cannot be closed
     * through this method.
     */
    public static DataSource createDataSource(String alias, String user, String password, int maxConnectionCacheSize) {
        return (DataSource) create(DBConnectionParams.getDatabaseConnectionString(alias),
                                                        user,
                                                        password,
                                                        maxConnectionCacheSize,
                                                        DBConnectionParams.getDatabaseConnectionString(alias)).getBean("rmsDataSource");

    }
}
