package com.db.reflex.database.interestapi;

import java.sql.Types;

import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.object.StoredProcedure;

/**
 * Created to obtain a lock that will last for the current database transaction
 */
public class InterestApiLockProcedure extends StoredProcedure {
    /**
     * Meant to run inside an open transaction, as the lock lasts only for that transaction;
     * outside one it may be released at once.
     */
    public InterestApiLockProcedure() {
        super(); // IGNORE CHECKSTYLE
        // Sole parameter is the lock name, sent as VARCHAR; the literal matches the LOCKNAME
        // constant.
        declareParameter(new SqlParameter("LOCKNAME", Types.VARCHAR));
    }
}
