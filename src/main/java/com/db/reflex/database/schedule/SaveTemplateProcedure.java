/*
 * Declares the parameters of a stored procedure that saves a named template with four array
 * parameters. It takes the user first and declares no output.
 */
package com.db.reflex.database.schedule;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class SaveTemplateProcedure extends StoredProcedure {

    public SaveTemplateProcedure() {
        declareParameter(new SqlParameter("p_User", Types.VARCHAR));
        declareParameter(new SqlParameter("TEMPLATENAME", Types.VARCHAR));
        declareParameter(new SqlParameter("TASKID", Types.ARRAY));
        declareParameter(new SqlParameter("TIMEOFFSETMILLIS", Types.ARRAY));
        declareParameter(new SqlParameter("COMMAND", Types.ARRAY));
        // Unlike in the schedule calls, ENABLEDYN here is an array rather than a single string.
        declareParameter(new SqlParameter("ENABLEDYN", Types.ARRAY));
    }
}
