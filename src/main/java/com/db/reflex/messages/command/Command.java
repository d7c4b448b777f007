package com.db.reflex.messages.command;

/**
 * A task that a schedule or a rule runs. It is kept in the database as name=value text
 * (NVPairSerialize), so it is a bean: a public no-argument constructor and a getter and setter for
 * each property.
 */
public class Command {

    private int taskID;
    /**
     * This is boxed so it can be null; taskID, an int, reads 0 until set.
     */
    private Integer scheduleID;

    public Command() {
    }

    public int getTaskID() {
        return taskID;
    }

    public void setTaskID(int taskID) {
        this.taskID = taskID;
    }

    public Integer getScheduleID() {
        return scheduleID;
    }

    public void setScheduleID(Integer scheduleID) {
        this.scheduleID = scheduleID;
    }
}
