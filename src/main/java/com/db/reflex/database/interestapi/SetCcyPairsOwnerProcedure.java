/*
 * Declares the parameters of a stored procedure that assigns one owner to an array of currency
 * pairs and returns an array of change ids.
 */
package com.db.reflex.database.interestapi;

import com.db.reflex.reflexIIutils.Configuration;

import java.sql.Types;

import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This procedure is used to define who owns the supplied CCYPairs
 */
public class SetCcyPairsOwnerProcedure extends StoredProcedure
{

  public SetCcyPairsOwnerProcedure()
  {
    super();

    declareParameter(new SqlParameter(
      "CCYPAIRS",
      Types.ARRAY));
    declareParameter(new SqlParameter(
      "OWNER",
      Types.VARCHAR));
      
    // The out type name is built from Configuration.getSchemaOwner() in the constructor, so the
    // schema owner must be available when this object is created.
    declareParameter(new SqlOutParameter(
      "CHANGEIDS",
      Types.ARRAY,
      Configuration.getSchemaOwner()+".NUMBERARRAY"));
  }
}
