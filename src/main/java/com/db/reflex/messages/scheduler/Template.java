package com.db.reflex.messages.scheduler;

import com.db.reflex.messages.command.TemplateCommand;

/**
 * A named list of commands from which schedules are made.
 */
public class Template {

    private final String name;
    private final TemplateCommand[] commands;

    /**
     * The array is kept, not copied, so changes made through it show in getCommands.
     */
    public Template(String name, TemplateCommand[] commands) {
        this.name = name;
        this.commands = commands;
    }

    public String getName() {
        return name;
    }

    public TemplateCommand[] getCommands() {
        return commands;
    }
}
