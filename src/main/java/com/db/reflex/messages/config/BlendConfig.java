package com.db.reflex.messages.config;

import java.util.ArrayList;
import java.util.List;

/**
 * A named blend of price sources for a currency pair, with its spread settings and one
 * BlendSource per component, in the order they were added.
 */
public class BlendConfig {

    private String ccyPair;
    private String blendName;
    private double invertSpread;
    private double minSpread;
    private final List calcConfs = new ArrayList();

    /**
     * The key a blend is found under: the pair and the blend name.
     */
    public static String generateKey(String ccyPair, String blendName) {
        // For example, pair "EURUSD" and blend "Main" give "EURUSD/Main"; a null part becomes the
        // text "null".
        return ccyPair + "/" + blendName;
    }

    /**
     * This is rebuilt from setCcyPair and setBlendName on each call, so a map keyed by it must
     * re-key the blend after either changes.
     */
    public String getKey() {
        return generateKey(ccyPair, blendName);
    }

    public String getCcyPair() { return ccyPair; }
    public void setCcyPair(String ccyPair) { this.ccyPair = ccyPair; }
    public String getBlendName() { return blendName; }
    public void setBlendName(String blendName) { this.blendName = blendName; }
    public double getInvertSpread() { return invertSpread; }
    public void setInvertSpread(double invertSpread) { this.invertSpread = invertSpread; }
    public double getMinSpread() { return minSpread; }
    public void setMinSpread(double minSpread) { this.minSpread = minSpread; }

    public void addCalcConf(BlendSource source) {
        calcConfs.add(source);
    }

    public int getNoCalcConf() {
        return calcConfs.size();
    }

    /**
     * The index runs from 0 to getNoCalcConf() - 1; outside that, List.get throws
     * IndexOutOfBoundsException.
     */
    public BlendSource getCalcConf(int index) {
        return (BlendSource) calcConfs.get(index);
    }
}
