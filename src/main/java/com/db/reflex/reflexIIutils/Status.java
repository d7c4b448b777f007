package com.db.reflex.reflexIIutils;

import java.util.ArrayDeque;
import java.util.Deque;

import org.apache.log4j.Logger;

/**
 * The progress text of the running task, with a stack so that a nested task can restore its
 * caller's text.
 */
public class Status {

    private static final Logger log = Logger.getLogger(Status.class);

    /**
     * One stack for the whole JVM, shared by all threads, not one per thread.
     */
    private static final Deque<String> stack = new ArrayDeque<String>();

    private static String current = "";

    public static synchronized void set(String status) {
        current = status;
        log.debug(status);
    }

    /**
     * The expected duration in ms is logged with the text.
     */
    public static synchronized void set(String status, long expected) {
        current = status;
        log.debug(status + " (" + expected + " ms expected)");
    }

    public static synchronized void pushStatus() {
        // Each push needs exactly one matching pop, or a caller's text is lost or restored too
        // early.
        stack.push(current);
    }

    public static synchronized void popStatus() {
        // Popping an empty stack clears the text instead of throwing.
        current = stack.isEmpty() ? "" : stack.pop();
    }
}
