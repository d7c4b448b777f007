package com.db.tradingplus.common.domain;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for another product's date class, written from its one caller (HolidayLoad): a calendar
 * day parsed from text, equal to another FinDate of the same day.
 */
public class FinDate {

    private final long day;

    private FinDate(long day) {
        this.day = day;
    }

    /**
     * Parses the text with a SimpleDateFormat pattern (month names in English); throws
     * ParseException when the text does not hold a valid date.
     */
    public static FinDate parse(String text, String pattern) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.UK);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        format.setLenient(false);
        if (null == text) {
            throw new ParseException("no date", 0);
        }
        return new FinDate(format.parse(text).getTime() / 86400000L);
    }

    public boolean equals(Object other) {
        return (other instanceof FinDate) && ((FinDate) other).day == day;
    }

    public int hashCode() {
        return (int) day;
    }
}
