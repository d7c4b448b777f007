/*
 * Declares the call shape for deleting one schedule: an integer schedule id goes in and an integer
 * result comes out.
 */
package com.db.reflex.database.schedule;

import java.sql.Types;

import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class DeleteScheduleProcedure extends StoredProcedure {

    public DeleteScheduleProcedure() {
        // Declared first, so the result takes the first position in the call.
        declareParameter(new SqlOutParameter("RESULT", Types.INTEGER));
        declareParameter(new SqlParameter("SCHEDULEID", Types.INTEGER));
    }
}
