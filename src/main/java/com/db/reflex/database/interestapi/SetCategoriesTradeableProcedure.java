package com.db.reflex.database.interestapi;

import com.db.reflex.reflexIIutils.Configuration;

import java.sql.Types;

import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This procedure is used to define whether a given category on a given CCYPair should be tradeable or not.
 * <p>
 * Usage: execute() requires three parameters:
 * <p>
 * CCYPAIR The CCY pair
 * <p>
 * CATEGORY The category
 * <p>
 * TRADEABLEYN Whether the category should be tradeable or not
 */
public class SetCategoriesTradeableProcedure extends StoredProcedure
{
  public SetCategoriesTradeableProcedure()
  {
    super();

    // Parameters are bound in declaration order, so this order must match the database procedure's
    // signature.
    declareParameter(new SqlParameter(
      "CCYPAIR",
      Types.VARCHAR));
    declareParameter(new SqlParameter(
      "CATEGORY",
      Types.ARRAY));
    declareParameter(new SqlParameter(
      "TRADEABLEYN",
      Types.VARCHAR));

    // The type name is built once at construction from the schema owner, so Configuration must be
    // ready before this object is created.
    declareParameter(new SqlOutParameter(
      "CHANGEIDS",
      Types.ARRAY,
      Configuration.getSchemaOwner()+".NUMBERARRAY"));
  }
}
