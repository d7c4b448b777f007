package com.db.reflex.database.data;

/**
 * A price-intervention cancel reason: its text and the parameter name it is stored under.
 */
public class PICancelReason {

    private final String value;
    private final String name;

    /**
     * The text comes first and the parameter name second; both are Strings, so a swap still
     * compiles.
     */
    public PICancelReason(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }
}
