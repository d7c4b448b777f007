/*
 * Holds four int parts, set either by parsing or directly, and compares them numerically.
 */
package com.db.reflex.reflexIIutils;

/**
 * A four-part version hiMajor.loMajor.hiMinor.loMinor.
 */
public class Version {

    private final int[] parts = new int[4];

    /**
     * Parses "a.b.c.d"; missing parts are 0.
     */
    public Version(String version) {
        // Parts beyond the fourth are ignored, and each part must be an integer or
        // NumberFormatException is thrown; "1.2" gives 1.2.0.0.
        String[] text = version.trim().split("\\.");
        for (int i = 0; i < parts.length && i < text.length; i++) {
            parts[i] = Integer.parseInt(text[i].trim());
        }
    }

    public Version(int hiMajor, int loMajor, int hiMinor, int loMinor) {
        parts[0] = hiMajor;
        parts[1] = loMajor;
        parts[2] = hiMinor;
        parts[3] = loMinor;
    }

    public boolean greaterThan(Version other) {
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] != other.parts[i]) {
                return parts[i] > other.parts[i];
            }
        }
        return false;
    }

    public String toString() {
        return parts[0] + "." + parts[1] + "." + parts[2] + "." + parts[3];
    }
}
