/*
 * Mutable bean for one pair, category and time slot, filled through setters. The pair, category
 * and slot name come from the TimeSlot rather than from fields of their own, so setTimeSlot must
 * be called before those getters. Alongside the per-slot amounts, it carries setters for the
 * pair-wide values also found on InterestCcyPairCommonConfig (owner, basis currency, rounding,
 * user online, pair tradeable).
 */
package com.db.reflex.messages.interestapi;

/**
 * The settings of a currency pair in one category and time slot, with a bid and an ask amount
 * override per rung (NaN where a rung has none). The pair, category and slot name are those of its
 * time slot, and the rung count is the length of the override arrays.
 */
public class InterestCcyPairConfig {

    private TimeSlot timeSlot;
    private double stepPips;
    private double minSpread;
    /**
     * Index i holds the override for rung i; test a slot with Double.isNaN, since NaN compares
     * unequal to every value, itself included.
     */
    private double[] askRungAmountOverrides;
    /**
     * Need not be as long as the ask array; getMaxRungCount takes the longer of the two.
     */
    private double[] bidRungAmountOverrides;
    private double phi;
    private double epsilon;
    private double maxAmount;
    /**
     * maxAmount and minAmount are stored without a check that the minimum stays at or below the
     * maximum.
     */
    private double minAmount;
    /**
     * The three protection values are independent doubles; none is derived from the others here.
     */
    private double protectionAmount;
    private double protectionBandwidth;
    private double protectionPips;
    private String bookName;
    private String ownerUser;
    private String basisCcy;
    private double roundingAmount;
    /**
     * The category, user and pair tradeable flags are kept separately; this class has no method
     * combining them.
     */
    private boolean categoryTradeable;
    private boolean userOnline;
    private boolean ccyPairTradeable;
    private boolean active;
    private long changeId;

    /**
     * Calls TimeSlot.getCcyPair, whereas InterestCcyLimitsConfig calls getCcy; both throw
     * NullPointerException while no slot is set.
     */
    public String getCcyPair() {
        return timeSlot.getCcyPair();
    }

    public String getCategoryName() {
        return timeSlot.getCategory();
    }

    public String getTimeSlotName() {
        return timeSlot.getTimeSlotName();
    }

    /**
     * Both override arrays must be set first, as a null array throws NullPointerException; with 3
     * ask and 5 bid overrides it returns 5, so an index up to 4 can fall past the end of the ask
     * array.
     */
    public int getMaxRungCount() {
        return Math.max(askRungAmountOverrides.length, bidRungAmountOverrides.length);
    }

    public TimeSlot getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(TimeSlot timeSlot) {
        this.timeSlot = timeSlot;
    }

    public double getStepPips() {
        return stepPips;
    }

    public void setStepPips(double stepPips) {
        this.stepPips = stepPips;
    }

    public double getMinSpread() {
        return minSpread;
    }

    public void setMinSpread(double minSpread) {
        this.minSpread = minSpread;
    }

    public double[] getAskRungAmountOverrides() {
        return askRungAmountOverrides;
    }

    /**
     * Stores the caller's array itself, so later changes to its elements show through
     * getAskRungAmountOverrides.
     */
    public void setAskRungAmountOverrides(double[] askRungAmountOverrides) {
        this.askRungAmountOverrides = askRungAmountOverrides;
    }

    public double[] getBidRungAmountOverrides() {
        return bidRungAmountOverrides;
    }

    public void setBidRungAmountOverrides(double[] bidRungAmountOverrides) {
        this.bidRungAmountOverrides = bidRungAmountOverrides;
    }

    public double getPhi() {
        return phi;
    }

    public void setPhi(double phi) {
        this.phi = phi;
    }

    public double getEpsilon() {
        return epsilon;
    }

    public void setEpsilon(double epsilon) {
        this.epsilon = epsilon;
    }

    public double getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(double maxAmount) {
        this.maxAmount = maxAmount;
    }

    public double getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(double minAmount) {
        this.minAmount = minAmount;
    }

    public double getProtectionAmount() {
        return protectionAmount;
    }

    public void setProtectionAmount(double protectionAmount) {
        this.protectionAmount = protectionAmount;
    }

    public double getProtectionBandwidth() {
        return protectionBandwidth;
    }

    public void setProtectionBandwidth(double protectionBandwidth) {
        this.protectionBandwidth = protectionBandwidth;
    }

    public double getProtectionPips() {
        return protectionPips;
    }

    public void setProtectionPips(double protectionPips) {
        this.protectionPips = protectionPips;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setOwnerUser(String ownerUser) {
        this.ownerUser = ownerUser;
    }

    public void setBasisCcy(String basisCcy) {
        this.basisCcy = basisCcy;
    }

    public void setRoundingAmount(double roundingAmount) {
        this.roundingAmount = roundingAmount;
    }

    public void setCategoryTradeable(boolean categoryTradeable) {
        this.categoryTradeable = categoryTradeable;
    }

    public void setUserOnline(boolean userOnline) {
        this.userOnline = userOnline;
    }

    public void setCcyPairTradeable(boolean ccyPairTradeable) {
        this.ccyPairTradeable = ccyPairTradeable;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setChangeId(long changeId) {
        this.changeId = changeId;
    }
}
