package com.db.reflex.messages.interestapi;

/**
 * A named time slot of a currency or of a currency pair within a category; the slot ends at the
 * end days, end time and end time zone it holds. Only one of ccy and ccyPair is set.
 */
public class TimeSlot {

    private String ccy;
    private String ccyPair;
    private String category;
    private String timeSlotName;
    /**
     * The end is kept as raw text. Nothing in this class parses or checks endDays, endTime or
     * endTimeZone.
     */
    private String endDays;
    private String endTime;
    private String endTimeZone;

    /**
     * @return true when the slot belongs to a currency pair, false when it belongs to a currency
     */
    public boolean isCcyPairTimeSlot() {
        // Decided by ccyPair alone. A slot with both fields set counts as a pair slot, and one
        // with neither counts as a currency slot.
        return ccyPair != null;
    }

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

    public String getTimeSlotName() {
        return timeSlotName;
    }

    public void setTimeSlotName(String timeSlotName) {
        this.timeSlotName = timeSlotName;
    }

    public String getEndDays() {
        return endDays;
    }

    public void setEndDays(String endDays) {
        this.endDays = endDays;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndTimeZone() {
        return endTimeZone;
    }

    public void setEndTimeZone(String endTimeZone) {
        this.endTimeZone = endTimeZone;
    }
}
