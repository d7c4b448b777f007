package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This procedure is used to set config for a given category on a given CCYPair.
 * <p>
 * Usage: execute() requires twenty parameters:
 * <p>
 * CCYPAIR The CCY pair
 * <p>
 * CATEGORY The category
 * <p>
 * ENDDAYS The end days as enum
 * <p>
 * ENDTIME The end time as enum
 * <p>
 * ENDTIMEZONE The time zone as enum
 * <p>
 * STEPPIPS The step in pips
 * <p>
 * MINSPREAD The minimum spread
 * <p>
 * MAXRUNGCOUNT The maximum rung count
 * <p>
 * PHI The PHI value
 * <p>
 * EPSILON The Epsilon value
 * <p>
 * MINAMOUNT The minimum deal amount
 * <p>
 * MAXAMOUNT The maximum deal amount
 * <p>
 * PROTECTIONAMOUNT The protection amount
 * <p>
 * PROTECTIONBANDWIDTH The protection bandwith
 * <p>
 * PROTECTIONPIPS The protection pips
 * <p>
 * BOOKNAME The book name
 * <p>
 * BIDOVERRIDE The bid override
 * <p>
 * ASKOVERRIDE The ask override
 */
public class WriteCcyPairConfigProcedure extends StoredProcedure
{
	/**
	 * Twenty inputs are declared in the positional order the call uses. Adding or moving one
	 * shifts every later argument.
	 */
	public WriteCcyPairConfigProcedure()
	{
		super();

		declareParameter(new SqlParameter(
				"CCYPAIR",
				Types.VARCHAR));
		declareParameter(new SqlParameter(
				"CATEGORY",
				Types.VARCHAR));
		// TIMESLOTNAME follows CATEGORY, so together with the pair they identify the slot being
		// written.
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
		declareParameter(new SqlParameter(
				"STEPPIPS",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"MINSPREAD",
				Types.DOUBLE));
		// MAXRUNGCOUNT is the only INTEGER input, and the other numeric inputs are DOUBLE.
		declareParameter(new SqlParameter(
				"MAXRUNGCOUNT",
				Types.INTEGER));
		declareParameter(new SqlParameter(
				"PHI",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"EPSILON",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"MINAMOUNT",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"MAXAMOUNT",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"PROTECTIONAMOUNT",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"PROTECTIONBANDWIDTH",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"PROTECTIONPIPS",
				Types.DOUBLE));
		declareParameter(new SqlParameter(
				"BOOKNAME",
				Types.VARCHAR));
		// The two overrides are SQL arrays, so callers must supply array values for them and not
		// scalars.
		declareParameter(new SqlParameter(
				"BIDOVERRIDE",
				Types.ARRAY));
		declareParameter(new SqlParameter(
				"ASKOVERRIDE",
				Types.ARRAY));
		// TEMPORARYYN comes last, after the override arrays.
		declareParameter(new SqlParameter(
				"TEMPORARYYN",
				Types.VARCHAR));
	}
}
