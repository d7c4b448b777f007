/*
 * Builds a RuleDao through Spring from configured credentials and database alias. The RMS
 * data-source context becomes the parent of a bean factory that also holds the given ReflexContext
 * as bean reflexContext. The ruleDaoImpl.xml context is loaded on top of that, so its beans can
 * reference both, and the DAO bean is taken from it.
 */
package com.db.reflex.database.rule;

import com.db.reflex.database.RMSDataSourceContextFactory;
import com.db.reflex.database.connection.DBConnectionParams;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.ReflexContext;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.context.support.GenericApplicationContext;

public class RuleDaoFactory {

	/**
	 * Create a RuleDao with a JDBC datasource
	 */
	public static RuleDao create(ReflexContext ctx){
		String username = DBConnectionParams.getUsernameFromConfiguration();
		String password = DBConnectionParams.getPasswordFromConfiguration();
		String database = Configuration.getProperty("database");
		ApplicationContext rmsDataSourceContext = RMSDataSourceContextFactory.createUsingAlias(database, username, password,1);
		DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory(rmsDataSourceContext);
		// Registered before refresh so beans defined in the XML can refer to reflexContext by
		// name.
		beanFactory.registerSingleton("reflexContext", ctx);
		GenericApplicationContext parentContext = new GenericApplicationContext(beanFactory);
		// The parent is refreshed before it is used as parent of the XML context.
		parentContext.refresh();
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(new String[] {
			"/com/db/reflex/database/rule/ruleDaoImpl.xml" }, // XML files
			parentContext); // parent context
		
		// Each call builds fresh contexts, so the returned DAO is not shared between calls.
		return context.getBean("ruleDaoImpl", RuleDaoImpl.class);
	}
}
