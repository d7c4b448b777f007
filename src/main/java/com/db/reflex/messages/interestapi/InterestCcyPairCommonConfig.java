/*
 * Mutable bean filled through setters; every field keeps its Java default (null, 0 or false) until
 * set. Unlike the per-slot classes, it stores its pair directly instead of reading it from a
 * TimeSlot.
 */
package com.db.reflex.messages.interestapi;

/**
 * The settings of a currency pair shared by all its categories and time slots: basis currency,
 * rounding, owner and whether the pair is tradeable.
 */
public class InterestCcyPairCommonConfig {

    private String ccyPair;
    private String basisCcy;
    /**
     * Stored as given, with no check for zero or negative values.
     */
    private double roundingAmount;
    private String ownerUser;
    /**
     * Kept apart from tradeable; this class does not combine the two flags.
     */
    private boolean userOnline;
    private boolean tradeable;
    /**
     * A long, matching the other interest classes; written only through setChangeId.
     */
    private long changeId;

    public String getCcyPair() {
        return ccyPair;
    }

    public void setCcyPair(String ccyPair) {
        this.ccyPair = ccyPair;
    }

    public String getBasisCcy() {
        return basisCcy;
    }

    public void setBasisCcy(String basisCcy) {
        this.basisCcy = basisCcy;
    }

    public double getRoundingAmount() {
        return roundingAmount;
    }

    public void setRoundingAmount(double roundingAmount) {
        this.roundingAmount = roundingAmount;
    }

    public String getOwnerUser() {
        return ownerUser;
    }

    public void setOwnerUser(String ownerUser) {
        this.ownerUser = ownerUser;
    }

    public boolean isUserOnline() {
        return userOnline;
    }

    public void setUserOnline(boolean userOnline) {
        this.userOnline = userOnline;
    }

    public boolean isTradeable() {
        return tradeable;
    }

    public void setTradeable(boolean tradeable) {
        this.tradeable = tradeable;
    }

    public void setChangeId(long changeId) {
        this.changeId = changeId;
    }
}
