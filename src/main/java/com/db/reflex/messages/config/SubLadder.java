/*
 * Immutable holder filled by its constructor; rungs are read by index through getRungCount and
 * getRung rather than as an array, while alerts are returned as the stored array.
 */
package com.db.reflex.messages.config;

/**
 * One sub-ladder of a ladder group: its rungs (in increasing trading limit), alerts and the time
 * it ends (endTime "HH:mm" in endTimeZone, on endDays).
 */
public class SubLadder {

    private final String groupName;
    private final String subName;
    private final boolean active;
    private final boolean alwaysTradeable;
    private final String endDays;
    private final String endTime;
    private final String endTimeZone;
    private final double phi;
    private final LadderAlert[] alerts;
    /**
     * May be null; getRungCount treats null as zero rungs.
     */
    private final LadderRung[] rungs;

    public SubLadder(String groupName, String subName, boolean active, boolean alwaysTradeable,
                     String endDays, String endTime, String endTimeZone, double phi,
                     LadderAlert[] alerts, LadderRung[] rungs) {
        this.groupName = groupName;
        this.subName = subName;
        this.active = active;
        this.alwaysTradeable = alwaysTradeable;
        this.endDays = endDays;
        this.endTime = endTime;
        this.endTimeZone = endTimeZone;
        this.phi = phi;
        this.alerts = alerts;
        this.rungs = rungs;
    }

    public String getGroupName() { return groupName; }
    public String getSubName() { return subName; }
    public boolean isActive() { return active; }
    public boolean isAlwaysTradeable() { return alwaysTradeable; }
    public String getEndDays() { return endDays; }
    public String getEndTime() { return endTime; }
    public String getEndTimeZone() { return endTimeZone; }
    public double getPhi() { return phi; }
    public LadderAlert[] getAlerts() { return alerts; }

    /**
     * Take loop bounds from here: it gives 0 for a null array, so a loop from 0 to this count
     * never calls getRung.
     */
    public int getRungCount() {
        return rungs == null ? 0 : rungs.length;
    }

    /**
     * No bounds or null check: an index outside 0 to getRungCount()-1 throws
     * ArrayIndexOutOfBoundsException, and with a null array any call throws NullPointerException.
     */
    public LadderRung getRung(int index) {
        return rungs[index];
    }
}
