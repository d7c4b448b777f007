package com.db.reflex.messages.rule;

/**
 * Thrown by RuleParser for text it cannot read.
 */
public class ParseException extends Exception {

    /**
     * RuleParser puts the unreadable text, in quotes, into the message.
     */
    public ParseException(String message) {
        super(message);
    }
}
