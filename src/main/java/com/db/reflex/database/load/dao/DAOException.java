/*
 * Checked exception built either from a message or by wrapping another exception.
 */
package com.db.reflex.database.load.dao;

public class DAOException extends Exception {

    public DAOException(String message) {
        super(message);
    }

    public DAOException(Exception cause) {
        super(cause);
    }
}
