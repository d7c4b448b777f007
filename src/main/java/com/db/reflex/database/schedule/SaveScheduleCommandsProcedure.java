/*
 * Declares the parameters of a stored procedure that saves a schedule together with its commands
 * in one call. It repeats the schedule parameters of SaveScheduleProcedure in the same order and
 * then adds four array parameters. The call binds the parameters in the order they are declared
 * here.
 */
package com.db.reflex.database.schedule;

import java.sql.Types;

import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class SaveScheduleCommandsProcedure extends StoredProcedure {

    public SaveScheduleCommandsProcedure() {
        declareParameter(new SqlParameter("p_User", Types.VARCHAR));
        // The string result sits second, between the user and the schedule id, so the inputs after
        // it shift by one position.
        declareParameter(new SqlOutParameter("RESULT", Types.VARCHAR));
        declareParameter(new SqlParameter("SCHEDULEID", Types.INTEGER));
        declareParameter(new SqlParameter("NAME", Types.VARCHAR));
        declareParameter(new SqlParameter("EXECUTIONTIME", Types.TIMESTAMP));
        declareParameter(new SqlParameter("TIMEZONE", Types.VARCHAR));
        declareParameter(new SqlParameter("TEMPLATENAME", Types.VARCHAR));
        declareParameter(new SqlParameter("ENABLEDYN", Types.VARCHAR));
        declareParameter(new SqlParameter("STATUS", Types.VARCHAR));
        // Each array value must be one the JDBC driver accepts as an SQL array, and the four
        // arrays are bound in this order.
        declareParameter(new SqlParameter("TASKID", Types.ARRAY));
        declareParameter(new SqlParameter("TIMEOFFSETMILLIS", Types.ARRAY));
        declareParameter(new SqlParameter("COMMAND", Types.ARRAY));
        declareParameter(new SqlParameter("COMMANDENABLEDYN", Types.ARRAY));
    }
}
