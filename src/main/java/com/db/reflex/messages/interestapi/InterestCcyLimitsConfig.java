/*
 * Mutable bean whose identity fields (currency, category, slot name) are not stored directly but
 * read through its TimeSlot, so setTimeSlot must run before getCcy, getCategoryName or
 * getTimeSlotName, which otherwise throw NullPointerException.
 */
package com.db.reflex.messages.interestapi;

/**
 * The limits of a currency in one category and time slot. The currency, category and slot name
 * are those of its time slot.
 */
public class InterestCcyLimitsConfig {

    private TimeSlot timeSlot;
    /**
     * The two backstops and two thresholds are stored as given; no setter checks that lower values
     * stay below upper ones.
     */
    private double lowerBackstop;
    private double lowerThreshold;
    private double upperBackstop;
    private double upperThreshold;
    /**
     * These three fields start as false, false and 0 and are written only through their setters.
     */
    private boolean tradeable;
    private boolean active;
    private long changeId;

    /**
     * Delegates to the TimeSlot, so replacing the slot changes the currency reported here.
     */
    public String getCcy() {
        return timeSlot.getCcy();
    }

    public String getCategoryName() {
        return timeSlot.getCategory();
    }

    public String getTimeSlotName() {
        return timeSlot.getTimeSlotName();
    }

    public TimeSlot getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(TimeSlot timeSlot) {
        this.timeSlot = timeSlot;
    }

    public double getLowerBackstop() {
        return lowerBackstop;
    }

    public void setLowerBackstop(double lowerBackstop) {
        this.lowerBackstop = lowerBackstop;
    }

    public double getLowerThreshold() {
        return lowerThreshold;
    }

    public void setLowerThreshold(double lowerThreshold) {
        this.lowerThreshold = lowerThreshold;
    }

    public double getUpperBackstop() {
        return upperBackstop;
    }

    public void setUpperBackstop(double upperBackstop) {
        this.upperBackstop = upperBackstop;
    }

    public double getUpperThreshold() {
        return upperThreshold;
    }

    public void setUpperThreshold(double upperThreshold) {
        this.upperThreshold = upperThreshold;
    }

    public void setTradeable(boolean tradeable) {
        this.tradeable = tradeable;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setChangeId(long changeId) {
        this.changeId = changeId;
    }
}
