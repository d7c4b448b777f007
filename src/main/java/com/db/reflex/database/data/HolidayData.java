package com.db.reflex.database.data;

import java.util.Map;

/**
  * Defines if a holiday exists for a specific currency.
  * Essentially an interface cast of a multimap which is < CURRENCY, java.sql.Date>.
*/
public interface HolidayData extends Map {

    /**
     * Counts distinct currency keys, not holidays.
     */
    public int numberOfCurrencies();

    public int numberOfHolidays();

    /**
     * True when this currency has the given date among its holidays.
     */
    public boolean contains( Object currency, Object date );
}
