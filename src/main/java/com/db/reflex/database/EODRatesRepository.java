package com.db.reflex.database;

import com.db.reflex.database.exception.BadEODRateException;

/**
 * Gives end-of-day mid rates keyed by a currency pair code.
 */
public interface EODRatesRepository {

    public double getMidRate(String ccyPair) throws BadEODRateException;
}
