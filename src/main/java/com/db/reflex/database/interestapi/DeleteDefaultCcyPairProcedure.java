package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Object to execute the stored procedure to delete all data for a default ccy pair
 */
public class DeleteDefaultCcyPairProcedure extends StoredProcedure {
    /**
     * Only the ccy pair is needed, since every category and time slot for it is removed.
     */
    public DeleteDefaultCcyPairProcedure() {
        super(); // IGNORE CHECKSTYLE
        declareParameter(new SqlParameter(InterestAPIConfigRepository.CCYPAIR, Types.VARCHAR));
    }
}
