package com.db.reflex.messages.config;

/**
 * One rung of a sub-ladder: up to its maximum trading limit the spread lies between the minimum
 * and maximum spread, and the deal is booked in its book.
 */
public class LadderRung {

    private final double maxTradingLimit;
    private final double minSpread;
    private final double maxSpread;
    private final String book;
    private final boolean enabled;
    private final boolean coreRung;

    /**
     * The limit and both spreads are doubles in a row, so a swapped argument compiles unnoticed.
     * Nothing checks minSpread against maxSpread.
     */
    public LadderRung(double maxTradingLimit, double minSpread, double maxSpread, String book,
                      boolean enabled, boolean coreRung) {
        this.maxTradingLimit = maxTradingLimit;
        this.minSpread = minSpread;
        this.maxSpread = maxSpread;
        this.book = book;
        this.enabled = enabled;
        this.coreRung = coreRung;
    }

    public double getMaxTradingLimit() { return maxTradingLimit; }
    public double getMinSpread() { return minSpread; }
    public double getMaxSpread() { return maxSpread; }
    public String getBook() { return book; }
    public boolean isEnabled() { return enabled; }
    public boolean isCoreRung() { return coreRung; }
}
