/*
 * Declares the parameters of a stored procedure that saves a schedule's own fields without
 * commands. It takes the user, returns a string result, and takes seven schedule inputs, including
 * a timestamp execution time and its time zone.
 */
package com.db.reflex.database.schedule;

import java.sql.Types;

import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class SaveScheduleProcedure extends StoredProcedure {

    public SaveScheduleProcedure() {
        declareParameter(new SqlParameter("p_User", Types.VARCHAR));
        // The result is second here as well, so this call and the commands variant share the same
        // leading positions.
        declareParameter(new SqlOutParameter("RESULT", Types.VARCHAR));
        declareParameter(new SqlParameter("SCHEDULEID", Types.INTEGER));
        declareParameter(new SqlParameter("NAME", Types.VARCHAR));
        declareParameter(new SqlParameter("EXECUTIONTIME", Types.TIMESTAMP));
        declareParameter(new SqlParameter("TIMEZONE", Types.VARCHAR));
        declareParameter(new SqlParameter("TEMPLATENAME", Types.VARCHAR));
        declareParameter(new SqlParameter("ENABLEDYN", Types.VARCHAR));
        declareParameter(new SqlParameter("STATUS", Types.VARCHAR));
    }
}
