package com.db.reflex.database.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.load.LadderRungLoad;

/**
 * Store class for Reflex rung to ladder mappings.
 *
 * @see LadderRungLoad
 */
public class LadderRungStore extends LadderRungLoad {

    /**
     * Creates a new LadderRungStore instance.
     *
     * @param conn A connection instance.
     * @throws DBConnectException If there is an error connecting to the database.
     */
    public LadderRungStore(DBConnection conn) throws DBConnectException {
        // Adds no storage operations of its own; all behaviour comes from the loading superclass.
        super(conn);
    }

}
