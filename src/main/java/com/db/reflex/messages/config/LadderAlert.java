package com.db.reflex.messages.config;

/**
 * An alert on a sub-ladder: its type name, as stored (alertname), its parameter and whether it is
 * enabled.
 */
public class LadderAlert {

    private final String className;
    private final String param;
    private final boolean enabled;

    /**
     * The constructor is private, so instances come only from getAlert, which gives a new one on
     * every call, even for the same arguments.
     */
    private LadderAlert(String className, String param, boolean enabled) {
        this.className = className;
        this.param = param;
        this.enabled = enabled;
    }

    /**
     * Gives the alert of the named type, the name getClassName() gives back.
     */
    public static LadderAlert getAlert(String className, String param, boolean enabled) {
        return new LadderAlert(className, param, enabled);
    }

    public String getClassName() { return className; }
    public String getParam() { return param; }
    public boolean isEnabled() { return enabled; }
}
