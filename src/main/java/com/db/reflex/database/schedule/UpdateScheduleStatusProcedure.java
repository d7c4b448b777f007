/*
 * Declares the three inputs (user, schedule ID and status) for the status-update procedure, named
 * by ScheduleDaoImpl's constants so that updateScheduleStatus's map binds to them.
 */
package com.db.reflex.database.schedule;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class UpdateScheduleStatusProcedure extends StoredProcedure {
  public UpdateScheduleStatusProcedure() {
    declareParameter(new SqlParameter(ScheduleDaoImpl.P_USER, Types.VARCHAR));
    declareParameter(new SqlParameter(ScheduleDaoImpl.SCHEDULEID, Types.INTEGER));
    declareParameter(new SqlParameter(ScheduleDaoImpl.STATUS, Types.VARCHAR));
  }
}
