/*
 * Immutable holder set once by its constructor; the Command object is kept by reference, not
 * copied.
 */
package com.db.reflex.messages.command;

/**
 * A command of a template or schedule, run timeOffset milliseconds after the start. Ordered by
 * time offset.
 */
public class TemplateCommand implements Comparable {

    private final int taskID;
    private final long timeOffset;
    private final Command command;
    private final boolean enabled;

    public TemplateCommand(int taskID, long timeOffset, Command command, boolean enabled) {
        this.taskID = taskID;
        this.timeOffset = timeOffset;
        this.command = command;
        this.enabled = enabled;
    }

    public int getTaskID() {
        return taskID;
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public Command getCommand() {
        return command;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Casts its argument, so comparing with anything but a TemplateCommand throws
     * ClassCastException; offsets 500 and 2000 give a negative result, putting 500 first, and
     * equal offsets give 0.
     */
    public int compareTo(Object other) {
        return Long.compare(timeOffset, ((TemplateCommand) other).timeOffset);
    }
}
