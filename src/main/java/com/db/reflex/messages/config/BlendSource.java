package com.db.reflex.messages.config;

/**
 * One component of a blend: the pair and the price source it is taken from.
 */
public class BlendSource {

    private String ccyPair;
    private String blendCcy1;
    private String blendSource1;

    /**
     * Every field stays null until its setter runs, and no setter checks its argument.
     */
    public String getCcyPair() { return ccyPair; }
    public void setCcyPair(String ccyPair) { this.ccyPair = ccyPair; }
    public String getBlendCcy1() { return blendCcy1; }
    public void setBlendCcy1(String blendCcy1) { this.blendCcy1 = blendCcy1; }
    public String getBlendSource1() { return blendSource1; }
    public void setBlendSource1(String blendSource1) { this.blendSource1 = blendSource1; }
}
