package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Object to execute the procedure to delete all the data, including interestCcyLimitsConfig
 * and ccyAmountConfig for a default currency
 */
public class DeleteDefaultCcyProcedure extends StoredProcedure {
    /**
     * Takes just the ccy; the literal equals the CCY constant but is not tied to it.
     */
    public DeleteDefaultCcyProcedure() {
        super(); // IGNORE CHECKSTYLE
        declareParameter(new SqlParameter("CCY", Types.VARCHAR));
    }
}
