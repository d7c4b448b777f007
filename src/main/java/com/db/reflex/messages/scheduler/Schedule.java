/*
 * A mutable bean in which each field has a getter and a setter that store and return values as
 * given, with no checks. id is an Integer and reads null until setID is called, and enabled reads
 * false until set.
 */
package com.db.reflex.messages.scheduler;

import java.util.Date;

import com.db.reflex.messages.command.TemplateCommand;

/**
 * A run of commands starting at an execution time, kept as wall-clock time in the schedule's
 * own time zone.
 */
public class Schedule {

    private Integer id;
    private String name;
    /**
     * The zone name is kept as text and not parsed here, and executionTime is only meaningful
     * together with it.
     */
    private String timeZone;
    private Date executionTime;
    private String templateName;
    private boolean enabled;
    private String status;
    /**
     * The array is held by reference, because setCommands and getCommands neither copy nor check
     * it, so changing its elements changes this schedule.
     */
    private TemplateCommand[] commands;

    public Integer getID() {
        return id;
    }

    public void setID(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Date getExecutionTime() {
        return executionTime;
    }

    public void setExecutionTime(Date executionTime) {
        this.executionTime = executionTime;
    }

    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public TemplateCommand[] getCommands() {
        return commands;
    }

    public void setCommands(TemplateCommand[] commands) {
        this.commands = commands;
    }
}
