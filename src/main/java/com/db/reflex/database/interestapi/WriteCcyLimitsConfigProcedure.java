package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This procedure is used to set config for a given category on a given CCY.
 * <p>
 * Usage: execute() requires eleven parameters:
 * <p>
 * CCY The CCY
 * <p>
 * CATEGORY The category
 * <p>
 * ENDDAYS The end days as enum
 * <p>
 * ENDTIME The end time as enum
 * <p>
 * ENDTIMEZONE The time zone as enum
 * <p>
 * LOWERBACKSTOP The lower backstop limit
 * <p>
 * LOWERTHRESHOLD The lower threshold limit
 * <p>
 * UPPERBACKSTOP The upper backstop limit
 * <p>
 * UPPERTHRESHOLD The upper threshold limit
 */
public class WriteCcyLimitsConfigProcedure extends StoredProcedure
{
	/**
	 * Eleven inputs are declared, including TIMESLOTNAME and TEMPORARYYN. Order must match the
	 * database signature, because the call binds by declaration order.
	 */
	public WriteCcyLimitsConfigProcedure()
	{
		super();

		declareParameter(new SqlParameter(
				"CCY",
				Types.VARCHAR));
		declareParameter(new SqlParameter(
				"CATEGORY",
				Types.VARCHAR));
		// TIMESLOTNAME sits between category and the end settings, so reordering it would shift
		// every following argument.
		declareParameter(new SqlParameter(
				"TIMESLOTNAME",
				Types.VARCHAR));
		declareParameter(new SqlParameter(
				"ENDDAYS",
				Types.VARCHAR));
		declareParameter(new SqlParameter(
				"ENDTIME",
				Types.VARCHAR));
		declareParameter(new SqlParameter(
				"ENDTIMEZONE",
				Types.VARCHAR));
		// The four limits are DOUBLE, so callers pass numeric values. A null is sent as SQL NULL
		// of that type.
		declareParameter(new SqlParameter(
				"LOWERBACKSTOP",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"LOWERTHRESHOLD",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"UPPERBACKSTOP",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"UPPERTHRESHOLD",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"TEMPORARYYN",
				Types.VARCHAR));
	}
}
