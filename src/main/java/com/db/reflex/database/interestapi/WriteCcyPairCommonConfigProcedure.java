package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This procedure is used to set common settings and attributes for an entire CCYPair.
 * <p>
 * Usage: execute() requires seven parameters:
 * <p>
 * CCYPAIR The CCY pair
 * <p>
 * BASISCCY The basis CCY attribute
 * <p>
 * ROUNDINGAMOUNT The rounding amount attribute
 * <p>
 * OWNER The owner string
 * <p>
 * COMMONTRADEABLEYN Whether the CCY pair should be tradeable or not
 * <p>
 * OWNERONLINEYN Whether the CCY pair's owner will be online or not
 */
public class WriteCcyPairCommonConfigProcedure extends StoredProcedure
{
  /**
   * Seven inputs are declared, ending with TEMPORARYYN, and their order must match the procedure.
   * The yes/no fields travel as VARCHAR.
   */
  public WriteCcyPairCommonConfigProcedure()
  {
    super();

    declareParameter(new SqlParameter(
      "CCYPAIR",
      Types.VARCHAR));
    declareParameter(new SqlParameter(
      "BASISCCY",
      Types.VARCHAR));
    // ROUNDINGAMOUNT is the only numeric input here. It is bound as DOUBLE.
    declareParameter(new SqlParameter(
      "ROUNDINGAMOUNT",
      Types.DOUBLE));
    declareParameter(new SqlParameter(
      "OWNER",
      Types.VARCHAR));
    declareParameter(new SqlParameter(
      "COMMONTRADEABLEYN",
      Types.VARCHAR));
    declareParameter(new SqlParameter(
      "OWNERONLINEYN",
      Types.VARCHAR));
    declareParameter(new SqlParameter(
            "TEMPORARYYN",
            Types.VARCHAR));
  }
}
