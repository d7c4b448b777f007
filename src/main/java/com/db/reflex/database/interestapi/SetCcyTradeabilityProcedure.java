package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * This procedure is used to define whether a given category on a given CCY should be tradeable or not.
 * Usage: execute() requires four parameters:
 * <p>
 * CCY The CCY
 * <p>
 * CATEGORY The category
 * <p>
 * TRADEABLEYN Whether the category should be tradeable or not
 * <p>
 * TEMPORARYYN Whether the change is temporary or not
 */
public class SetCcyTradeabilityProcedure extends StoredProcedure {
    /**
     * Order matters: CCY, CATEGORY, TRADEABLEYN, TEMPORARYYN are passed positionally to the stored
     * procedure.
     */
    public SetCcyTradeabilityProcedure() {
        super();

        declareParameter(new SqlParameter("CCY", Types.VARCHAR));
        declareParameter(new SqlParameter("CATEGORY", Types.VARCHAR));
        declareParameter(new SqlParameter("TRADEABLEYN", Types.VARCHAR));
        declareParameter(new SqlParameter("TEMPORARYYN", Types.VARCHAR));
    }
}
