/*
 * Declares the input parameters for saving a batch of rules; the names equal the keys RuleDaoImpl
 * puts in its map, and every rule field, scheduleID included, arrives as an ARRAY holding one
 * element per rule.
 */
package com.db.reflex.database.rule;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class SaveRulesProcedure extends StoredProcedure {
  
  public SaveRulesProcedure() {
    // The only scalar parameter, carrying the application user that populateRulesToMap adds.
    declareParameter(new SqlParameter("P_USER", Types.VARCHAR));
    declareParameter(new SqlParameter("scheduleID", Types.ARRAY));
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
