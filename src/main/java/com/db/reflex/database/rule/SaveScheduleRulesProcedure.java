/*
 * Declares the input parameters for saving rules under one schedule; it matches SaveRulesProcedure
 * except that scheduleID is a single INTEGER for the whole batch rather than an ARRAY.
 */
package com.db.reflex.database.rule;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class SaveScheduleRulesProcedure extends StoredProcedure {
  
  public SaveScheduleRulesProcedure() {
    declareParameter(new SqlParameter("P_USER", Types.VARCHAR));
    // Receives the scalar Integer that populateScheduleRulesToMap puts in place of the per-rule
    // scheduleID array.
    declareParameter(new SqlParameter("scheduleID", Types.INTEGER));
    declareParameter(new SqlParameter("ID", Types.ARRAY));
    declareParameter(new SqlParameter("TITLE", Types.ARRAY));
    declareParameter(new SqlParameter("EXPECTEDDATE", Types.ARRAY));
    declareParameter(new SqlParameter("CONDITION", Types.ARRAY));
    declareParameter(new SqlParameter("COMMAND", Types.ARRAY));
    declareParameter(new SqlParameter("ORDERTYPE", Types.ARRAY));
    declareParameter(new SqlParameter("ENABLED", Types.ARRAY));
    declareParameter(new SqlParameter("STATUS", Types.ARRAY));
  }
}
