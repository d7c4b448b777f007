/*
 * Declares the contract for a named database connection: several connect overloads returning an
 * int, liveness checks, disconnect and reconnect, registration of DBConnectionClient listeners,
 * and access to the JDBC Connection and its alias.
 */
package com.db.reflex.database.connection;

import com.db.reflex.database.exception.DBConnectException;

import java.sql.Connection;

public interface DBConnection {

  public int connect(String databaseAlias, String databaseURL, String username, String password) throws DBConnectException;

  public int connect(String databaseAlias, String username, String password) throws DBConnectException;

  public int connect() throws DBConnectException;

  public int connect(DBConnectionParams params) throws DBConnectException;

  public boolean isConnected();

  /**
   * Unlike the plain check, this variant can throw DBConnectException, so callers passing true
   * must handle it.
   */
  public boolean isConnected(boolean fixDeadConnection) throws DBConnectException;

  public void disconnect();

  public void reconnect() throws DBConnectException;

  public void registerClient(DBConnectionClient client);

  public void unregisterClient(DBConnectionClient client);

  public Connection getConnection() throws DBConnectException;

    public String getAlias();

}
