package com.db.reflex.database.load;

import com.db.reflex.common.exception.StaticDataException;

import java.util.Calendar;

/**
 * Repository for calculating the current business date, which within this
 * context is quite complex
 * 
 */
public interface BusinessDateRepository {
	/**
	 * Returns midnight GMT of the business date for a currency pair at the given epoch time, moved
	 * to the next day once either currency has passed its roll time.
	 */
	Calendar getCurrentBusinessDate(long currentTime, String ccy1, String ccy2) throws StaticDataException ;
}
