/*
 * Declares the single input of a stored procedure call that deletes a template, which is
 * identified only by its name as a string.
 */
package com.db.reflex.database.schedule;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class DeleteTemplateProcedure extends StoredProcedure {

    public DeleteTemplateProcedure() {
        declareParameter(new SqlParameter("TEMPLATENAME", Types.VARCHAR));
    }
}
