package com.db.reflex.database.connection;

import com.db.reflex.database.connection.defaultImpl.DBConnectionImpl;

/**
 * A caller's DBConnection that cannot repair a lost session: isConnected(true) only tests the
 * connection, so after getConnection().close() it reports false, as a connection whose
 * reconnect is impossible does.
 */
public class UnrepairedConnection extends DBConnectionImpl {
    /**
     * Ignores fixDeadConnection, so this check never reopens a closed connection.
     */
    public boolean isConnected(boolean fixDeadConnection) {
        return isConnected();
    }
}
