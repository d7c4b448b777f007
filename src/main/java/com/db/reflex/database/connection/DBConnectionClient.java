/*
 * Callbacks for reconnect and disconnect events of a connection; either may throw
 * DBConnectException.
 */
package com.db.reflex.database.connection;

import com.db.reflex.database.exception.DBConnectException;

public interface DBConnectionClient {

    public void onReconnect() throws DBConnectException;

    public void onDisconnect() throws DBConnectException;

}
