/*
 * Declares the four text inputs for a Spring stored procedure call that activates a currency
 * limits config: currency, category, time slot name and a temporary flag, named by the
 * repository's constants.
 */
package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Object to execute the stored procedure to activate an interestCcyLimitsConfig
 */
public class ActivateCcyLimitsConfigProcedure extends StoredProcedure {
    public ActivateCcyLimitsConfigProcedure() {
        super(); // IGNORE CHECKSTYLE
        // The order of these declarations sets the order of the procedure's arguments.
        declareParameter(new SqlParameter(InterestAPIConfigRepository.CCY, Types.VARCHAR));
        declareParameter(new SqlParameter(InterestAPIConfigRepository.CATEGORY, Types.VARCHAR));
        declareParameter(new SqlParameter(InterestAPIConfigRepository.TIMESLOTNAME, Types.VARCHAR));
        declareParameter(new SqlParameter(InterestAPIConfigRepository.TEMPORARYYN, Types.VARCHAR));
    }
}
