/*
 * Carries the settings a JMS channel is opened with, as plain fields that each have a getter and a
 * setter, and the abstract getConfiguration methods of JMSChannelConfigurationFactoryImpl return
 * it. Nothing is checked, converted or derived here. A field never set therefore reads as null,
 * false or 0, and code that reads these settings gets exactly what was stored.
 */
package com.db.reflex.messages.jms.configuration;

/**
 * The settings of one JMS channel: where to connect, as whom, and how messages are sent and
 * received.
 */
public class JMSChannelConfiguration {

    /**
     * Defaults to false, and the class only stores the flag.
     */
    private boolean shareConnection;
    private String contextFactory;
    private String serverName;
    private String channel;
    /**
     * The channel's own login, held apart from userName and password below; all four are plain
     * Strings returned exactly as set.
     */
    private String channelUID;
    private String channelPass;
    private boolean compressed;
    private String userName;
    private String password;
    private boolean transacted;
    /**
     * Kept as text, not as a JMS constant, and this class neither checks nor maps the name; the
     * same holds for deliveryMode.
     */
    private String acknowledgeMode;
    /**
     * Reads 0 until set, and no unit or range is enforced here.
     */
    private long ttl;
    private String deliveryMode;
    /**
     * Null until set, and, like the other Strings, it may also be set to null or to empty text
     * without this class telling them apart.
     */
    private String durableSubscriberID;
    /**
     * Stored as given, since the selector syntax is not parsed or validated here, so this class
     * accepts any text.
     */
    private String messageSelector;
    private boolean asyncMode;

    public boolean isShareConnection() {
        return shareConnection;
    }

    public void setShareConnection(boolean shareConnection) {
        this.shareConnection = shareConnection;
    }

    public String getContextFactory() {
        return contextFactory;
    }

    public void setContextFactory(String contextFactory) {
        this.contextFactory = contextFactory;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelUID() {
        return channelUID;
    }

    public void setChannelUID(String channelUID) {
        this.channelUID = channelUID;
    }

    public String getChannelPass() {
        return channelPass;
    }

    public void setChannelPass(String channelPass) {
        this.channelPass = channelPass;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isTransacted() {
        return transacted;
    }

    public void setTransacted(boolean transacted) {
        this.transacted = transacted;
    }

    public String getAcknowledgeMode() {
        return acknowledgeMode;
    }

    public void setAcknowledgeMode(String acknowledgeMode) {
        this.acknowledgeMode = acknowledgeMode;
    }

    public long getTtl() {
        return ttl;
    }

    public void setTtl(long ttl) {
        this.ttl = ttl;
    }

    public String getDeliveryMode() {
        return deliveryMode;
    }

    public void setDeliveryMode(String deliveryMode) {
        this.deliveryMode = deliveryMode;
    }

    public String getDurableSubscriberID() {
        return durableSubscriberID;
    }

    public void setDurableSubscriberID(String durableSubscriberID) {
        this.durableSubscriberID = durableSubscriberID;
    }

    public String getMessageSelector() {
        return messageSelector;
    }

    public void setMessageSelector(String messageSelector) {
        this.messageSelector = messageSelector;
    }

    public boolean isAsyncMode() {
        return asyncMode;
    }

    public void setAsyncMode(boolean asyncMode) {
        this.asyncMode = asyncMode;
    }
}
