package com.db.reflex.database.interestapi;

import com.db.reflex.reflexIIutils.Configuration;

import java.sql.Types;

import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This procedure is used to define whether a given list of CCYPairs should be
 * marked as tradeable or not.
 * <p>
 * Usage: execute() requires two parameters:
 * <p>
 * CCYPAIRS The CCY pair
 * <p>
 * TRADEABLEYN Whether the CCY pair should be tradeable or not
 */
public class SetCcyPairsTradeableProcedure extends StoredProcedure
{
  /**
   * The constructor is package-private, so only classes in this package can create it.
   */
  SetCcyPairsTradeableProcedure()
  {
    super();

    declareParameter(new SqlParameter(
      "CCYPAIRS",
      Types.ARRAY));
    declareParameter(new SqlParameter(
      "TRADEABLEYN",
      Types.VARCHAR));

    // The changed ids are returned as a schema-qualified NUMBERARRAY, so Configuration must be
    // loaded before construction.
    declareParameter(new SqlOutParameter(
      "CHANGEIDS",
      Types.ARRAY,
      Configuration.getSchemaOwner()+".NUMBERARRAY"));
  }
}
