package com.db.reflex.messages.jms.configuration;

/**
 * Base of the factories that build a JMSChannelConfiguration for a channel alias; a subclass reads
 * the settings from its own store. The alias is passed through redirect first.
 */
public abstract class JMSChannelConfigurationFactoryImpl {

    public abstract JMSChannelConfiguration getConfiguration(String alias);

    public abstract JMSChannelConfiguration getConfiguration(String environment, String region, String alias);

    public abstract JMSChannelConfiguration getConfiguration(String environment, String region, String alias, int tier);

    /**
     * The alias whose settings are used for the channel alias: the alias itself.
     */
    protected String redirect(String alias) {
        // Both overloads end here, so overriding this one method changes the alias for every
        // lookup.
        return alias;
    }

    /**
     * The alias of the given tier of a channel, e.g. "prices-2" for tier 2 of "prices".
     */
    protected String redirect(String alias, String tier) {
        // The tier is joined before redirect, so an override of redirect(String) sees the tiered
        // alias, e.g. "prices-2", not "prices".
        return redirect(alias + "-" + tier);
    }
}
