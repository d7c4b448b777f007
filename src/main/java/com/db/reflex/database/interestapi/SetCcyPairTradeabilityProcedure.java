package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This procedure is used to define whether a given category on a given CCYPair should be tradeable or not.
 * <p>
 * Usage: execute() requires four parameters:
 * <p>
 * CCYPAIR The CCY pair
 * <p>
 * CATEGORY The category
 * <p>
 * TRADEABLEYN Whether the category should be tradeable or not
 * <p>
 * TEMPORARYYN Whether the change is temporary or not
 */
public class SetCcyPairTradeabilityProcedure extends StoredProcedure
{
  public SetCcyPairTradeabilityProcedure()
  {
    super();

    // Declaration order sets the positional order of the call. Each flag is sent as a VARCHAR and
    // not as a boolean.
    declareParameter(new SqlParameter(
      "CCYPAIR",
      Types.VARCHAR));
    declareParameter(new SqlParameter(
      "CATEGORY",
      Types.VARCHAR));
    declareParameter(new SqlParameter(
      "TRADEABLEYN",
      Types.VARCHAR));
    declareParameter(new SqlParameter(
            "TEMPORARYYN",
            Types.VARCHAR));
  }
}
