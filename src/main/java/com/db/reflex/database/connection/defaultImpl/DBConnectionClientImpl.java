/*
 * Base DBConnectionClient with empty callbacks for subclasses to override.
 */
package com.db.reflex.database.connection.defaultImpl;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.connection.DBConnectionClient;
import com.db.reflex.database.exception.DBConnectException;

public class DBConnectionClientImpl implements DBConnectionClient {

  protected DBConnection conn;

  /**
   * Registers this client with the given connection; a null connection is rejected with
   * DBConnectException before anything is registered.
   */
  public DBConnectionClientImpl(DBConnection conn) throws DBConnectException {
    if (null != conn) {
      this.conn = conn;
      conn.registerClient(this);
    } else {
      throw new DBConnectException("No database connection supplied!");
    }
  }

  // Prevent default constructor being called.
  protected DBConnectionClientImpl() {
    ;
  }

  public void onReconnect()
      throws DBConnectException {

  }

  public void onDisconnect()
      throws DBConnectException {

  }

  /**
   * Runs only if the garbage collector finalizes this object; with the no-arg constructor conn
   * stays null and unregisterClient throws, though super.finalize still runs through finally.
   */
  protected void finalize() throws Throwable {
    try {
      conn.unregisterClient(this);
    } finally {
      super.finalize();
    }
  }

}
