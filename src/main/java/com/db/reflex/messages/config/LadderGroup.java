package com.db.reflex.messages.config;

/**
 * A named ladder of a currency pair: its sub-ladders, the index of the active one, and the
 * settings shared by them. Groups sort by name.
 */
public class LadderGroup implements Comparable {

    private final String name;
    /**
     * This is an index into subLadders; nothing here checks that it is in range.
     */
    private final int activeLadder;
    private final boolean manualTradeable;
    private final double spreadAdjust;
    private final SubLadder[] subLadders;

    public LadderGroup(String name, int activeLadder, boolean manualTradeable, double spreadAdjust,
                       SubLadder[] subLadders) {
        this.name = name;
        this.activeLadder = activeLadder;
        this.manualTradeable = manualTradeable;
        this.spreadAdjust = spreadAdjust;
        this.subLadders = subLadders;
    }

    public String getName() { return name; }
    public int getActiveLadder() { return activeLadder; }
    public boolean isManualTradeable() { return manualTradeable; }
    public double getSpreadAdjust() { return spreadAdjust; }
    public SubLadder[] getSubLadders() { return subLadders; }

    /**
     * This sorts by name only, case-sensitively. A null name throws NullPointerException, and
     * another type throws ClassCastException.
     */
    public int compareTo(Object o) {
        return name.compareTo(((LadderGroup) o).name);
    }
}
