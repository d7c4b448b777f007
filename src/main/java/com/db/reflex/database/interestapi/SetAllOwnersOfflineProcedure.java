package com.db.reflex.database.interestapi;

import org.springframework.jdbc.object.StoredProcedure;

/**
 * This procedure is used to set all CCYs as well as all CCYPairs offline on the
 * database.
 * <p>
 * Usage: execute() requires no parameters.
 */
public class SetAllOwnersOfflineProcedure extends StoredProcedure
{
}
