/*
 * Holds one rule as final fields that the constructor sets once and that only getters expose, so
 * changing a rule means building a new Rule. scheduleID and id are Integers and may be null, and
 * the constructor checks none of its arguments.
 */
package com.db.reflex.messages.rule;

import java.util.Date;

import com.db.reflex.messages.command.Command;

/**
 * A command to run, in the given order, when the condition holds for a release expected at
 * expectedDate; it may belong to a schedule.
 */
public class Rule {

    private final Integer scheduleID;
    private final Integer id;
    private final String title;
    private final Date expectedDate;
    private final Condition condition;
    private final Command command;
    private final int order;
    private final boolean enabled;
    private final String status;

    public Rule(Integer scheduleID, Integer id, String title, Date expectedDate, Condition condition,
                Command command, int order, boolean enabled, String status) {
        this.scheduleID = scheduleID;
        this.id = id;
        this.title = title;
        // The caller's Date object itself is kept, and getExpectedDate returns that same object,
        // so a later change to it changes this rule's date.
        this.expectedDate = expectedDate;
        this.condition = condition;
        this.command = command;
        // Stored as given, and comparing order between rules is left to callers.
        this.order = order;
        this.enabled = enabled;
        this.status = status;
    }

    public Integer getScheduleID() {
        return scheduleID;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public Date getExpectedDate() {
        return expectedDate;
    }

    public Condition getCondition() {
        return condition;
    }

    public Command getCommand() {
        return command;
    }

    public int getOrder() {
        return order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getStatus() {
        return status;
    }
}
