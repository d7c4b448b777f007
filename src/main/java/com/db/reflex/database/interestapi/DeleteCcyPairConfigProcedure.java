package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Object to execute the stored procedure to delete a complete ccy pair config (if it's not default)
 */
public class DeleteCcyPairConfigProcedure extends StoredProcedure {
    /**
     * Takes a pair, category and time slot; the procedure itself decides whether a default row may
     * go.
     */
    public DeleteCcyPairConfigProcedure() {
        super(); // IGNORE CHECKSTYLE
        declareParameter(new SqlParameter(InterestAPIConfigRepository.CCYPAIR, Types.VARCHAR));
        // Literal equal to the CATEGORY constant, kept in step by hand.
        declareParameter(new SqlParameter("CATEGORY", Types.VARCHAR));
        declareParameter(new SqlParameter(InterestAPIConfigRepository.TIMESLOTNAME, Types.VARCHAR));
    }
}
