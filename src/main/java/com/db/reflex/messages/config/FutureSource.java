/*
 * Mutable bean whose identity is the triple of pair, price source and tenor: equals and hashCode
 * read only those three, so the adjustment fields can change without affecting equality. Only
 * enteredBy is fixed by the constructor; every other field starts at its Java default (null, false
 * or 0) until a setter runs.
 */
package com.db.reflex.messages.config;

/**
 * A futures price source of a currency pair for one tenor, with its exchange adjustment. Two
 * future sources are equal when pair, price source and tenor are, the key they are stored under.
 * Dates are epoch milliseconds; the value date is text (dd-MON-yyyy).
 */
public class FutureSource {

    /**
     * The one final field, so the user recorded at creation cannot change.
     */
    private final String enteredBy;
    /**
     * This and the next two fields form the identity; changing any of them while the object sits
     * in a HashSet or HashMap leaves it under its old hash, where lookups no longer find it.
     */
    private String ccyPair;
    private String priceSource;
    private String tenor;
    private String valueDate;
    private boolean active;
    private boolean initialized;
    private long adjustmentEnteredDate;
    private double adjustmentEnteredValue;
    private long adjustmentRecalculatedDate;
    private double exchangeAdjustment;
    private double multiplier;
    private double fixedAdjustment;

    public FutureSource(String enteredBy) {
        this.enteredBy = enteredBy;
    }

    public String getEnteredBy() { return enteredBy; }
    public String getCcyPair() { return ccyPair; }
    public void setCcyPair(String ccyPair) { this.ccyPair = ccyPair; }
    public String getPriceSource() { return priceSource; }
    public void setPriceSource(String priceSource) { this.priceSource = priceSource; }
    public String getTenor() { return tenor; }
    public void setTenor(String tenor) { this.tenor = tenor; }
    public String getValueDate() { return valueDate; }
    public void setValueDate(String valueDate) { this.valueDate = valueDate; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isInitialized() { return initialized; }
    public void setInitialized(boolean initialized) { this.initialized = initialized; }
    public long getAdjustmentEnteredDate() { return adjustmentEnteredDate; }
    public void setAdjustmentEnteredDate(long adjustmentEnteredDate) { this.adjustmentEnteredDate = adjustmentEnteredDate; }
    public double getAdjustmentEnteredValue() { return adjustmentEnteredValue; }
    public void setAdjustmentEnteredValue(double adjustmentEnteredValue) { this.adjustmentEnteredValue = adjustmentEnteredValue; }
    public long getAdjustmentRecalculatedDate() { return adjustmentRecalculatedDate; }
    public void setAdjustmentRecalculatedDate(long adjustmentRecalculatedDate) { this.adjustmentRecalculatedDate = adjustmentRecalculatedDate; }
    public double getExchangeAdjustment() { return exchangeAdjustment; }
    public void setExchangeAdjustment(double exchangeAdjustment) { this.exchangeAdjustment = exchangeAdjustment; }
    public double getMultiplier() { return multiplier; }
    public void setMultiplier(double multiplier) { this.multiplier = multiplier; }
    public double getFixedAdjustment() { return fixedAdjustment; }
    public void setFixedAdjustment(double fixedAdjustment) { this.fixedAdjustment = fixedAdjustment; }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass is never equal to a
        // plain FutureSource.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        FutureSource that = (FutureSource) o;
        return same(ccyPair, that.ccyPair) && same(priceSource, that.priceSource) && same(tenor, that.tenor);
    }

    public int hashCode() {
        // Combines the three key fields with multiplier 29, a null field counting as 0; for pair
        // "A" (hash 65), a null price source and tenor "B" (66): 65, then 29*65+0=1885, then
        // 29*1885+66=54731.
        int result = (ccyPair != null ? ccyPair.hashCode() : 0);
        result = 29 * result + (priceSource != null ? priceSource.hashCode() : 0);
        return 29 * result + (tenor != null ? tenor.hashCode() : 0);
    }

    /**
     * Null-aware string comparison: two nulls are equal, but a null and a non-null are not.
     */
    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
