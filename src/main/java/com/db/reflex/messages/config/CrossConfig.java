package com.db.reflex.messages.config;

/**
 * How a cross pair is priced from two legs: each leg's pair and price source, division or
 * multiplication, a percentage and an adjustment.
 */
public class CrossConfig {

    /**
     * Every field stays null, false or 0 until its setter is called.
     */
    private String ccyPair;
    private String priceSource1;
    private String ccyPair1;
    private String priceSource2;
    private String ccyPair2;
    private boolean division;
    private double percentage;
    private double adjustment;

    public String getCcyPair() { return ccyPair; }
    public void setCcyPair(String ccyPair) { this.ccyPair = ccyPair; }
    public String getPriceSource1() { return priceSource1; }
    public void setPriceSource1(String priceSource1) { this.priceSource1 = priceSource1; }
    public String getCcyPair1() { return ccyPair1; }
    public void setCcyPair1(String ccyPair1) { this.ccyPair1 = ccyPair1; }
    public String getPriceSource2() { return priceSource2; }
    public void setPriceSource2(String priceSource2) { this.priceSource2 = priceSource2; }
    public String getCcyPair2() { return ccyPair2; }
    public void setCcyPair2(String ccyPair2) { this.ccyPair2 = ccyPair2; }

    /**
     * @param division true when the cross is leg 1 divided by leg 2, false for multiplication
     */
    public void setOperation(boolean division) { this.division = division; }
    /**
     * This reads what setOperation set. With no setDivision, JavaBeans introspection sees division
     * as read-only and operation as write-only.
     */
    public boolean isDivision() { return division; }

    public double getPercentage() { return percentage; }
    public void setPercentage(double percentage) { this.percentage = percentage; }
    public double getAdjustment() { return adjustment; }
    public void setAdjustment(double adjustment) { this.adjustment = adjustment; }
}
