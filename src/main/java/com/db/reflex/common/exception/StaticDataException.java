/*
 * Checked ReflexException subtype, so code that catches ReflexException also catches this one.
 */
package com.db.reflex.common.exception;

public class StaticDataException extends ReflexException {

    public StaticDataException(String message) {
        super(message);
    }
}
