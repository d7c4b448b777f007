/*
 * DBException subtype for write failures; the SQLException form copies the error code, state and
 * message.
 */
package com.db.reflex.database.exception;

import java.sql.SQLException;

public class DBWriteException extends DBException {
	public DBWriteException(String message) {
		super(message);
	}

	public DBWriteException(SQLException ex) {
		super(ex);
	}
}
