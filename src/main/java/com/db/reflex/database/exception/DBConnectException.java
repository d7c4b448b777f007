/*
 * DBException subtype for connection failures; the constructors that take an SQLException copy its
 * error code, state and message.
 */
package com.db.reflex.database.exception;

import java.sql.SQLException;

public class DBConnectException extends DBException {
	public DBConnectException(String message) {
		super(message);
	}

	public DBConnectException(SQLException ex) {
		super(ex);
	}

	public DBConnectException(String message, SQLException ex) {
		super(message, ex);
	}
}
