package com.db.reflex.messages.interestapi;

/**
 * Whether a category of a currency or of a currency pair is tradeable, as set by hand.
 */
public class InterestTradeability {

    /**
     * Only one of ccy and ccyPair is expected to be set, as in TimeSlot. Nothing here checks that.
     */
    private String ccy;
    private String ccyPair;
    private String category;
    /**
     * Defaults to false, so a record whose flag is never set reads as not tradeable.
     */
    private boolean manualTradeable;

    public String getCcy() {
        return ccy;
    }

    public void setCcy(String ccy) {
        this.ccy = ccy;
    }

    public String getCcyPair() {
        return ccyPair;
    }

    public void setCcyPair(String ccyPair) {
        this.ccyPair = ccyPair;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isManualTradeable() {
        return manualTradeable;
    }

    public void setManualTradeable(boolean manualTradeable) {
        this.manualTradeable = manualTradeable;
    }
}
