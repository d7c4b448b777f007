/*
 * Defines the persistence operations for schedules and templates: loading one or all of them,
 * saving, deleting, and reading the schedule and task sequences. Reads may throw DBReadException
 * and writes may throw DBWriteException. Every method except updateScheduleStatus may throw
 * DBConnectException.
 */
package com.db.reflex.database.schedule;

import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.messages.scheduler.Schedule;
import com.db.reflex.messages.scheduler.Template;

import java.text.ParseException;

public interface ScheduleDao {
    /**
     * Schedule loads can also fail with ParseException, which the template loads do not declare.
     */
    Schedule loadSchedule(Integer scheduleId) throws DBConnectException, DBReadException, ParseException;
    Schedule [] loadAllSchedules() throws DBConnectException, DBReadException, ParseException;
    Integer getScheduleSequence() throws DBConnectException, DBReadException;

    /**
     * Both schedule writes return a long, while the template writes return nothing.
     */
    long saveSchedule (Schedule schedule) throws DBConnectException, DBWriteException;
    long deleteSchedule (Schedule schedule) throws DBConnectException, DBWriteException;

    Template [] loadAllTemplates () throws DBConnectException, DBReadException;
    Template loadTemplate (String templateName) throws DBConnectException, DBReadException;
    void saveTemplate (Template template) throws DBConnectException, DBWriteException;
    /**
     * Deleting a template declares only a connection failure, unlike the other writes.
     */
    void deleteTemplate (Template template) throws DBConnectException;
    int getTaskSequence() throws DBConnectException, DBReadException;

    /**
     * Declares no checked exceptions, so any failure can surface only as an unchecked exception.
     */
    void updateScheduleStatus(Schedule schedule);
}
