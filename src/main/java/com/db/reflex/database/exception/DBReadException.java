/*
 * DBException subtype for read failures. Because ex is typed Exception, super(ex) binds to the
 * Throwable constructor, so the SQL code, state and message keep their defaults even when the
 * cause is an SQLException.
 */
package com.db.reflex.database.exception;

public class DBReadException extends DBException {
	public DBReadException(String message) {
		super(message);
	}

	public DBReadException(Exception ex) {
		super(ex);
	}
}
