/*
 * Mutable bean holding one currency's static data, filled through setters. Its only logic turns
 * the stored roll time into an hour. getValueDateRollTime(Calendar) checks the stored string and
 * takes its first two characters as the hour. It then picks a time zone from the roll city code
 * and subtracts that zone's whole-hour offset at the given date, wrapping the result into 0 to 23.
 * The no-argument getValueDateRollTime returns the raw string instead.
 */
package com.db.reflex.database.data;

import com.db.reflex.common.exception.StaticDataException;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Class simply used as a container for static data held for Currency.
 *
 */
public class Currency {

    private String currency;
    private String inEuroYN;
    private float euroRate;
    private float precision;
    private int decimalPlace;
    private String ccyDescription;
    private String bankingDays;
    private String onshoreCcy;
    private String bookrunnerBook;
    private String nonDeliverableYN;
    private String currencyType;
    private Calendar inactiveDate;
    /**
     * City code that the Calendar overload of getValueDateRollTime matches against ACK, NYC and
     * LDN to choose a time zone.
     */
    private String valueDateRollCity;
    /**
     * Expected to be exactly four characters; only the first two are read, as the hour, and the
     * last two are ignored.
     */
    private String valueDateRollTime;
    private int spotDateDays;
    private boolean isArabic;


    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getInEuroYN() {
        return inEuroYN;
    }

    public void setInEuroYN(String inEuroYN) {
        this.inEuroYN = inEuroYN;
    }

    public float getEuroRate() {
        return euroRate;
    }

    public void setEuroRate(float euroRate) {
        this.euroRate = euroRate;
    }

    public float getPrecision() {
        return precision;
    }

    public void setPrecision(float precision) {
        this.precision = precision;
    }

    public int getDecimalPlace() {
        return decimalPlace;
    }

    public void setDecimalPlace(int decimalPlace) {
        this.decimalPlace = decimalPlace;
    }

    public String getCcyDescription() {
        return ccyDescription;
    }

    public void setCcyDescription(String ccyDescription) {
        this.ccyDescription = ccyDescription;
    }

    public String getBankingDays() {
        return bankingDays;
    }

    public void setBankingDays(String bankingDays) {
        this.bankingDays = bankingDays;
    }

    public String getOnshoreCcy() {
        return onshoreCcy;
    }

    public void setOnshoreCcy(String onshoreCcy) {
        this.onshoreCcy = onshoreCcy;
    }

    public String getBookrunnerBook() {
        return bookrunnerBook;
    }

    public void setBookrunnerBook(String bookrunnerBook) {
        this.bookrunnerBook = bookrunnerBook;
    }

    public String getNonDeliverableYN() {
        return nonDeliverableYN;
    }

    public void setNonDeliverableYN(String nonDeliverableYN) {
        this.nonDeliverableYN = nonDeliverableYN;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public Calendar getInactiveDate() {
        return inactiveDate;
    }

    public void setInactiveDate(Calendar inactiveDate) {
        this.inactiveDate = inactiveDate;
    }

    public String getValueDateRollCity() {
        return valueDateRollCity;
    }

    public void setValueDateRollCity(String valueDateRollCity) {
        this.valueDateRollCity = valueDateRollCity;
    }

    /**
     * Returns the stored string unchanged; the Calendar overload below is the one that checks it
     * and converts it to an hour.
     */
    public String getValueDateRollTime() {
        return valueDateRollTime;
    }

    public boolean isArabic() {
        return isArabic;
    }

    public void setArabic(boolean aArabic) {
        isArabic = aArabic;
    }

    /**
     * @param date is used to work out whether DST (Daylight Saving Time) is
     *          in effect and adjust the returned hour accordingly.
     * @throws com.db.reflex.common.exception.StaticDataException
     *          when valueDateRollTime = null or valueDateRollTime is
     *          an incorrect length.
     */
    public int getValueDateRollTime(Calendar date) throws StaticDataException {
        // The null check must come before the length check, because calling length() on null would
        // throw a NullPointerException instead of the descriptive StaticDataException.
        if (valueDateRollTime == null)
            throw new StaticDataException("ValueDateRollTime not set for " + currency);
        // Only the length is checked; if either of the first two characters is not a digit,
        // parseInt throws NumberFormatException rather than StaticDataException.
        if (valueDateRollTime.length() != 4)
            throw new StaticDataException("ValueDateRollTime (" + valueDateRollTime + ") incorrectly set for " + currency);

        // Extract the hour from the valueDateRollTime.
        int rolloverHour = Integer.parseInt(valueDateRollTime.substring(0, 2));

        // Based on the value date roll city, determine the offset from GMT;
        // any other city is treated as GMT.
        TimeZone tz = null;
        // Matching is exact and case-sensitive, so "nyc" or any code other than these three falls
        // through to GMT, giving an offset of zero.
        if (valueDateRollCity.equals("ACK")) {
            tz = TimeZone.getTimeZone("Pacific/Auckland");
        }
        else if (valueDateRollCity.equals("NYC")) {
            tz = TimeZone.getTimeZone("America/New_York");
        }
        else if (valueDateRollCity.equals("LDN")) {
            tz = TimeZone.getTimeZone("Europe/London");
        }
        else
            tz = TimeZone.getTimeZone("GMT");

        // getOffset includes daylight saving at that instant, in milliseconds. Dividing by
        // 3,600,000 keeps whole hours and drops any half-hour part. For "1700" in NYC in summer,
        // the offset is -4, and (17+24+4)%24 = 21. For "0500" in Auckland during its summer, the
        // offset is +13, and (5+24-13)%24 = 16; without adding 24 first, 5-13 = -8 and Java's %
        // would return -8.
        int offset = tz.getOffset(date.getTimeInMillis()) / 3600000;

        // Add 24 hours so the value stays positive once the offset is subtracted.
        rolloverHour += 24;
        // And mod to bring us back into the range 0 to 23 hours.
        return (rolloverHour - offset) % 24;
    }

    public void setValueDateRollTime(String valueDateRollTime) {
        this.valueDateRollTime = valueDateRollTime;
    }

    public int getSpotDateDays() {
        return spotDateDays;
    }

    public void setSpotDateDays(int spotDateDays) {
        this.spotDateDays = spotDateDays;
    }
}
