package com.db.reflex.database.interestapi;

import com.db.reflex.database.RMSDataSourceContextFactory;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Create an instantiation of the repository object running in a spring container.
 */
public class InterestAPIRepositoryFactory {
    /**
     * Configure and make ready to use an InterestAPIConfigRepository object
     * @param dbURL Database URL to use
     * @param user used to connect
     * @param password used to connect
     * @param maxConnectionCacheSize Maximum number of connections to keep cached
     * @return The ready to use interest config repository object
     */
    public static InterestAPIConfigRepository create(String dbURL, String user,
                                                     String password, int maxConnectionCacheSize) {
        // Each call builds a new Spring context and never closes it, so repeated calls keep more
        // contexts and connection pools alive; closeRepository is how owners release the
        // resources.
        ClassPathXmlApplicationContext factory =
                new ClassPathXmlApplicationContext(new String[] {"./interestApiRepository.xml"},
                        InterestAPIConfigRepository.class,
                        RMSDataSourceContextFactory.create(
                                dbURL, user, password, maxConnectionCacheSize, null));
        // The cast holds only if the XML defines the bean under BEAN_NAME with a type implementing
        // this interface.
        return (InterestAPIConfigRepository) factory.getBean(InterestAPIConfigRepository.BEAN_NAME);
    }

    /**
     * Configure and make ready to use an InterestAPIConfigRepository object
     * @param alias of the database
     * @param user used to connect
     * @param password used to connect
     * @param maxConnectionCacheSize Maximum number of connections to keep cached
     * @return The ready to use interest config repository object
     */
    public static InterestAPIConfigRepository createUsingAlias(String alias, String user,
                                                               String password,
                                                               int maxConnectionCacheSize) {
        // Same setup as create, but the parent data source is looked up by alias instead of an
        // explicit URL.
        ClassPathXmlApplicationContext factory =
                new ClassPathXmlApplicationContext(new String[] {"./interestApiRepository.xml"},
                        InterestAPIConfigRepository.class,
                        RMSDataSourceContextFactory.createUsingAlias(
                                alias, user, password, maxConnectionCacheSize));
        return (InterestAPIConfigRepository) factory.getBean(InterestAPIConfigRepository.BEAN_NAME);
    }
}
