/*
 * Checked base exception carrying a message; StaticDataException extends it.
 */
package com.db.reflex.common.exception;

public class ReflexException extends Exception {

    public ReflexException(String message) {
        super(message);
    }
}
