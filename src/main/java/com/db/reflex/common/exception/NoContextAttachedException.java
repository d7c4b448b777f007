package com.db.reflex.common.exception;

/**
 * Thrown when an object that needs a ReflexContext has none attached.
 */
public class NoContextAttachedException extends RuntimeException {

    /**
     * c must be non-null, since its name is read to build the message.
     */
    public NoContextAttachedException(Class c) {
        super("No context attached to " + c.getName());
    }
}
