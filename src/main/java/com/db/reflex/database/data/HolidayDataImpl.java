package com.db.reflex.database.data;

import com.db.reflex.reflexIIutils.MultiMap;

/**
  * Defines if a holiday exists for a specific currency.
  * Essentially an interface cast of a multimap which is < CURRENCY, java.sql.Date>.
*/
public class HolidayDataImpl extends MultiMap implements HolidayData {

    /**
     * Each currency key counts once however many dates it holds.
     */
    public int numberOfCurrencies() {
        return( keySet().size() );
    }

    /**
     * Relies on MultiMap.size for the holiday count.
     */
    public int numberOfHolidays() {
        return( size() );
    }


}
