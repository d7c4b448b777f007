/*
 * Immutable value object filled entirely by its one constructor and read through getters; there
 * are no setters, so a changed configuration means building a new instance. It groups the pair's
 * pricing settings with its ladder groups and its cross definition.
 */
package com.db.reflex.messages.config;

/**
 * The spot configuration of one currency pair (a SpotAdminConfig row) with its ladder groups and
 * cross. The value date is the text the load reads (dd-mon-yyyy).
 */
public class CcyConfig {

    /**
     * Kept as an int here, while the interest classes use a long change ID.
     */
    private final int changeId;
    private final String ccyPair;
    private final String enteredBy;
    /**
     * Not parsed here; callers that need a date must parse the text themselves.
     */
    private final String valueDate;
    private final String priceSource;
    private final String owner;
    private final boolean manualTradeable;
    private final double manualShade;
    private final double tickSize;
    private final double roundingTicks;
    private final int displayDecimals;
    private final double minForwardPoints;
    private final double maxForwardPoints;
    /**
     * A flag of its own: nothing in this class checks it against the min and max forward points,
     * which keep whatever values were passed.
     */
    private final boolean forwardPointsSpecified;
    /**
     * Stored and returned as the same array the caller passed, so changes to its elements after
     * construction show through getLadders.
     */
    private final LadderGroup[] ladders;
    /**
     * Holds whatever the caller passed, including null; no check is made.
     */
    private final CrossConfig cross;

    public CcyConfig(int changeId, String ccyPair, String enteredBy, String valueDate, String priceSource,
                     String owner, boolean manualTradeable, double manualShade, double tickSize,
                     double roundingTicks, int displayDecimals, double minForwardPoints,
                     double maxForwardPoints, boolean forwardPointsSpecified, LadderGroup[] ladders,
                     CrossConfig cross) {
        this.changeId = changeId;
        this.ccyPair = ccyPair;
        this.enteredBy = enteredBy;
        this.valueDate = valueDate;
        this.priceSource = priceSource;
        this.owner = owner;
        this.manualTradeable = manualTradeable;
        this.manualShade = manualShade;
        this.tickSize = tickSize;
        this.roundingTicks = roundingTicks;
        this.displayDecimals = displayDecimals;
        this.minForwardPoints = minForwardPoints;
        this.maxForwardPoints = maxForwardPoints;
        this.forwardPointsSpecified = forwardPointsSpecified;
        this.ladders = ladders;
        this.cross = cross;
    }

    public int getChangeId() { return changeId; }
    public String getCcyPair() { return ccyPair; }
    public String getEnteredBy() { return enteredBy; }
    public String getValueDate() { return valueDate; }
    public String getPriceSource() { return priceSource; }
    public String getOwner() { return owner; }
    public boolean isManualTradeable() { return manualTradeable; }
    public double getManualShade() { return manualShade; }
    public double getTickSize() { return tickSize; }
    public double getRoundingTicks() { return roundingTicks; }
    public int getDisplayDecimals() { return displayDecimals; }
    public double getMinForwardPoints() { return minForwardPoints; }
    public double getMaxForwardPoints() { return maxForwardPoints; }
    public boolean isForwardPointsSpecified() { return forwardPointsSpecified; }
    public LadderGroup[] getLadders() { return ladders; }
    public CrossConfig getCross() { return cross; }
}
