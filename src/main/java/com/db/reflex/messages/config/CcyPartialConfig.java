/*
 * Immutable holder set once by its constructor, with the same display fields CcyConfig has but
 * without ladders, cross or forward points.
 */
package com.db.reflex.messages.config;

/**
 * The display settings of one currency pair: decimals, tick size and rounding.
 */
public class CcyPartialConfig {

    private final String ccyPair;
    private final int displayDecimals;
    private final double tickSize;
    /**
     * A double, as in CcyConfig, so it is not limited to whole ticks.
     */
    private final double roundingTicks;

    public CcyPartialConfig(String ccyPair, int displayDecimals, double tickSize, double roundingTicks) {
        this.ccyPair = ccyPair;
        this.displayDecimals = displayDecimals;
        this.tickSize = tickSize;
        this.roundingTicks = roundingTicks;
    }

    public String getCcyPair() { return ccyPair; }
    public int getDisplayDecimals() { return displayDecimals; }
    public double getTickSize() { return tickSize; }
    public double getRoundingTicks() { return roundingTicks; }
}
