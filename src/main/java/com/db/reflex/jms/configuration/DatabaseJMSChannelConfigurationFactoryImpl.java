/*
 * Builds a JMS channel configuration from key/value pairs that an application data repository
 * holds under the name "ReflexJMS-<region>-<environment>". Both working getConfiguration overloads
 * first pass the alias through the inherited redirect, then keep only the entries prefixed with
 * that alias and map them onto configuration fields, with defaults for flags, acknowledge mode,
 * delivery mode and TTL. The repository must be set before any lookup, or getConf fails with a
 * NullPointerException.
 */
package com.db.reflex.jms.configuration;

import com.db.reflex.database.ApplicationDataRepository;
import com.db.reflex.messages.jms.configuration.JMSChannelConfiguration;
import com.db.reflex.messages.jms.configuration.JMSChannelConfigurationFactoryImpl;
import com.db.reflex.reflexIIutils.Utils;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

public class DatabaseJMSChannelConfigurationFactoryImpl extends JMSChannelConfigurationFactoryImpl {
	
	private ApplicationDataRepository repository;

	@Override
	public JMSChannelConfiguration getConfiguration(String alias) {
		// The single-argument lookup always throws, so callers must supply an environment and
		// region.
		throw new RuntimeException("not implemented yet");
	}
	/**
	 * A null value gives the default; any other value is true only when it equals "true", ignoring
	 * case, so "yes" gives false.
	 */
	private boolean getPropertyAsBoolean(String val, boolean defaultVal){
		if (val== null)return defaultVal;
		return Boolean.valueOf(val).booleanValue();
	}
	/**
	 * A non-numeric value throws NumberFormatException rather than falling back to the default.
	 */
	private long getPropertyAsLong(String val, long defaultVal){
		if (val== null)return defaultVal;
		return Long.parseLong(val);
	}
	private JMSChannelConfiguration convertProperties(Properties prop){
		JMSChannelConfiguration configuration = new JMSChannelConfiguration();

		configuration.setShareConnection(this.getPropertyAsBoolean(prop.getProperty("jmsShareConnection"),true));		
		configuration.setContextFactory(prop.getProperty("contextfactory"));
		configuration.setServerName(prop.getProperty("server"));
		configuration.setChannel(prop.getProperty("channel"));
		configuration.setChannelUID(prop.getProperty("channeluid"));
		configuration.setChannelPass(prop.getProperty("channelpass"));
		configuration.setCompressed(this.getPropertyAsBoolean(prop.getProperty("compress"),false));
		
		configuration.setUserName(prop.getProperty("user"));
		configuration.setPassword(prop.getProperty("password"));
		
		configuration.setTransacted(getPropertyAsBoolean(prop.getProperty("isTransacted"), false));
		configuration.setAcknowledgeMode(Utils.nvl(prop.getProperty("ack"), "default"));

		// With no "ttl" entry, the default is 2 * 60 * 60 * 1000 = 7,200,000 milliseconds, which
		// is two hours.
		configuration.setTtl(getPropertyAsLong(prop.getProperty("ttl"), 2 * 60 * 60 * 1000));

		configuration.setDeliveryMode(prop.getProperty("deliveryMode", "default"));	
		configuration.setDurableSubscriberID(prop.getProperty("durableSubscriberID"));	
		configuration.setMessageSelector(prop.getProperty("messageSelector"));	
		configuration.setAsyncMode(getPropertyAsBoolean(prop.getProperty("asyncMode"), false));	
		return configuration;
	}
	@Override
	public JMSChannelConfiguration getConfiguration(String environment, String region, String alias) {
		
		alias = redirect(alias);
		return getConf(environment, region, alias);
	}

	private JMSChannelConfiguration getConf(String environment, String region, String alias) {
		// Keys are cast to String below, so any non-String key throws ClassCastException.
		Map prop = getRepository().getApplicationProperties("ReflexJMS-"+region+"-"+environment);
		Iterator i = prop.keySet().iterator();
		Properties aliasProperties = new Properties();
		String key;
		// keep only the "<alias>." entries, with the prefix stripped
		while (i.hasNext()){
			key = (String) i.next();
			// The trailing dot is required, so for alias "orders" the key "orders.server" becomes
			// "server", while "ordersX.server" is skipped.
			if (key.startsWith(alias+".")){
				aliasProperties.put(key.substring(alias.length()+1), prop.get(key));
			}
		}
		return convertProperties(aliasProperties);
	}
	
	@Override
	public JMSChannelConfiguration getConfiguration(String environment, String region, String alias, int tier) {
		// The tier is turned into a string so the two-argument redirect can take it into account.
		alias = redirect(alias, ""+tier);
		return getConf(environment, region, alias);
	}
	
	public void setRepository(ApplicationDataRepository repository) {
		this.repository = repository;
	}

	public ApplicationDataRepository getRepository() {
		return repository;
	}


}
