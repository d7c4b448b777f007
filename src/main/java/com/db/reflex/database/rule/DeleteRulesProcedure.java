/*
 * Spring stored-procedure wrapper declaring one SQL array parameter named ID; the procedure name
 * and data source are not set in this constructor.
 */
package com.db.reflex.database.rule;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

public class DeleteRulesProcedure extends StoredProcedure {
   public DeleteRulesProcedure(){
       declareParameter(new SqlParameter("ID", Types.ARRAY));
    }
}
