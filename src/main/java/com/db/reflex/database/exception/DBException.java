/*
 * Base database exception. When built from an SQLException, it copies that exception's vendor
 * error code, SQL state and message. The other constructors leave these at 0 and empty strings.
 */
package com.db.reflex.database.exception;

import java.sql.SQLException;

public class DBException extends Exception {
	protected int sqlErrorCode = 0;
	protected String sqlState = "";
	protected String sqlMessage = "";

	public int getErrorCode() {
		return sqlErrorCode;
	}

	public String getSQLState() {
		return sqlState;
	}

	public String getSQLMessage() {
		return sqlMessage;
	}

	public DBException() {
		super();
	}

	public DBException(String message) {
		super(message);
	}

	public DBException(Throwable cause) {
		super(cause);
	}

	public DBException(String message, Throwable cause) {
		super(message, cause);
	}

	public DBException(SQLException ex) {
		super(ex);
		this.sqlErrorCode = ex.getErrorCode();
		this.sqlState = ex.getSQLState();
		// Newlines become spaces and outer whitespace is trimmed, so the stored SQL message is a
		// single line.
		this.sqlMessage = ex.getMessage().replace('\n', ' ').trim();
	}
}
