/*
 * Builds a ScheduleDao by layering three Spring contexts. The first is a data source context for
 * the configured database and credentials. The second is a generic context that adds the caller's
 * ReflexContext as the bean reflexContext. The third is an XML context whose definitions are
 * resolved against both. Each call builds new contexts and returns the scheduleDaoImpl bean from
 * the XML one.
 */
package com.db.reflex.database.schedule;

import com.db.reflex.database.RMSDataSourceContextFactory;
import com.db.reflex.database.connection.DBConnectionParams;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.ReflexContext;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class ScheduleDaoFactory {

    public static ScheduleDao create(ReflexContext ctx) {
        String username = DBConnectionParams.getUsernameFromConfiguration();
        String password = DBConnectionParams.getPasswordFromConfiguration();
        String database = Configuration.getProperty("database");
        ApplicationContext dsctx = RMSDataSourceContextFactory.createUsingAlias(database,username, password,1);
        // The data source context becomes the parent of this factory, so its beans are visible to
        // every context below it.
        DefaultListableBeanFactory factory = new DefaultListableBeanFactory(dsctx);
        // access all the beans via this factory context
        factory.registerSingleton("reflexContext",ctx);
        GenericApplicationContext factoryCtx = new GenericApplicationContext(factory);
        factoryCtx.refresh(); // should do this after all beans are registered
        // The XML definitions can refer to reflexContext and to the data source beans through this
        // parent chain.
        ClassPathXmlApplicationContext scheduleDaoCtx = new ClassPathXmlApplicationContext(
                new String[]{
                        "/com/db/reflex/database/schedule/scheduleDaoImpl.xml",
                }, factoryCtx);
        // Fails if the XML context has no bean named scheduleDaoImpl of type ScheduleDaoImpl.
        return scheduleDaoCtx.getBean("scheduleDaoImpl", ScheduleDaoImpl.class);
    }
}
