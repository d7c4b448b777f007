/*
 * Declares the four text inputs for a Spring stored procedure call that activates a currency pair
 * config, keyed by pair, category and time slot name, with a temporary flag.
 */
package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Object to execute the stored procedure to activate a ccyPairConfig
 */
public class ActivateCcyPairConfigProcedure extends StoredProcedure {
    public ActivateCcyPairConfigProcedure() {
        super(); // IGNORE CHECKSTYLE
        // Unlike the currency limits activation, the first argument here is a currency pair rather
        // than a single currency.
        declareParameter(new SqlParameter(InterestAPIConfigRepository.CCYPAIR, Types.VARCHAR));
        declareParameter(new SqlParameter(InterestAPIConfigRepository.CATEGORY, Types.VARCHAR));
        declareParameter(new SqlParameter(InterestAPIConfigRepository.TIMESLOTNAME, Types.VARCHAR));
        declareParameter(new SqlParameter(InterestAPIConfigRepository.TEMPORARYYN, Types.VARCHAR));
    }
}
