package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Object to execute the stored procedure to delete a complete interestCcyLimitsConfig (if it's
 * not default)
 */
public class DeleteCcyConfigProcedure extends StoredProcedure {
    /**
     * Parameter names here are literals matching the CCY and CATEGORY constants; renaming a
     * constant does not change them.
     */
    public DeleteCcyConfigProcedure() {
        super(); // IGNORE CHECKSTYLE
        // Order is ccy, category, time slot name; there is no temporary flag, unlike the activate
        // procedure.
        declareParameter(new SqlParameter("CCY", Types.VARCHAR));
        declareParameter(new SqlParameter("CATEGORY", Types.VARCHAR));
        declareParameter(new SqlParameter(InterestAPIConfigRepository.TIMESLOTNAME, Types.VARCHAR));
    }
}
