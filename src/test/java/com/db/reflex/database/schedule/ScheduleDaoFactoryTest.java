/*
 * Provides the context and system properties that the schedule and rule DAO tests share, then runs
 * one long scenario against a ScheduleDao from ScheduleDaoFactory. The scenario covers the
 * sequences, saving schedules with and without template commands, loading, listing, replacing
 * commands, a status update, deletion, and saving, replacing, listing and deleting a template.
 * Loaded commands come back sorted by time offset rather than in saved order, and each is tied
 * back to its schedule id.
 */
package com.db.reflex.database.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.db.reflex.messages.command.Command;
import com.db.reflex.messages.command.TemplateCommand;
import com.db.reflex.messages.scheduler.Schedule;
import com.db.reflex.messages.scheduler.Template;
import com.db.reflex.reflexIIutils.ReflexContext;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScheduleDaoFactoryTest {

    /**
     * Public because RuleDaoFactoryTest creates its DAO with it too; the user matches the
     * reflex.database.user property set in configure.
     */
    public static final ReflexContext CONTEXT = new ReflexContext() {
        public String getApplicationUser() {
            return "schedules-user";
        }

        public String getApplicationName() {
            return "schedules-test";
        }
    };

    @BeforeClass
    public static void configure() {
        // Called before any DAO is created, both here and from RuleDaoFactoryTest.
        System.setProperty("database", "reflex");
        System.setProperty("reflex.database.user", "schedules-user");
        System.setProperty("reflex.database.password", "pw");
    }

    /**
     * The same task ID goes on both the TemplateCommand and its inner Command, which lets loaded
     * commands be compared on either.
     */
    static TemplateCommand command(int taskID, long offset, boolean enabled) {
        Command command = new Command();
        command.setTaskID(taskID);
        return new TemplateCommand(taskID, offset, command, enabled);
    }

    /**
     * The execution time is cut to whole seconds so that it compares equal after loading. With no
     * commands the schedule gets null rather than an empty array, and the test later expects such
     * a schedule to load with an empty array.
     */
    static Schedule schedule(Integer id, String zone, long executionTime, TemplateCommand... commands) {
        Schedule schedule = new Schedule();
        schedule.setID(id);
        schedule.setName("schedules-" + id);
        schedule.setTimeZone(zone);
        schedule.setExecutionTime(new Date(executionTime / 1000 * 1000));
        schedule.setTemplateName("schedules-template");
        schedule.setEnabled(true);
        schedule.setStatus("NEW");
        schedule.setCommands(commands.length == 0 ? null : commands);
        return schedule;
    }

    /**
     * Offsets in array order, which makes the sort order of loaded commands checkable.
     */
    static long[] offsets(TemplateCommand[] commands) {
        long[] offsets = new long[commands.length];
        for (int i = 0; i < commands.length; i++) {
            offsets[i] = commands[i].getTimeOffset();
        }
        return offsets;
    }

    @Test
    public void schedulesAndTemplatesThroughTheFactory() throws Exception {
        ScheduleDao dao = ScheduleDaoFactory.create(CONTEXT);
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        Integer id = dao.getScheduleSequence(), bareId = dao.getScheduleSequence(), oldId = dao.getScheduleSequence();
        // Each call to the sequence gives a larger value.
        assertTrue(bareId > id);
        int task = dao.getTaskSequence();
        // The task sequence moves up by exactly one per call.
        assertEquals(task + 1, dao.getTaskSequence());

        // Saved with offsets 5000 then 1000, to show the load reordering them.
        Schedule schedule = schedule(id, "America/New_York", now + day,
            command(task, 5000, true), command(task + 1, 1000, false));
        // saveSchedule returns the schedule's id as a long.
        assertEquals(id.longValue(), dao.saveSchedule(schedule));
        dao.saveSchedule(schedule(bareId, "Europe/London", now + day));
        // Ten days in the past, so the list of schedules must leave it out.
        dao.saveSchedule(schedule(oldId, "Europe/London", now - 10 * day, command(task, 0, true)));

        Schedule loaded = dao.loadSchedule(id);
        assertEquals(schedule.getExecutionTime(), loaded.getExecutionTime());
        assertEquals("schedules-" + id, loaded.getName());
        assertEquals("America/New_York", loaded.getTimeZone());
        assertEquals("schedules-template", loaded.getTemplateName());
        assertTrue(loaded.isEnabled());
        // Commands come back sorted by ascending offset: 1000 before 5000.
        assertArrayEquals(new long[] { 1000, 5000 }, offsets(loaded.getCommands()));
        // The first loaded command is therefore the disabled task + 1 command, and its inner
        // command is stamped with the schedule id.
        TemplateCommand first = loaded.getCommands()[0];
        assertEquals(task + 1, first.getTaskID());
        assertEquals(task + 1, first.getCommand().getTaskID());
        assertEquals(id, first.getCommand().getScheduleID());
        assertFalse(first.isEnabled());
        // An unknown id gives null.
        assertNull(dao.loadSchedule(-1));

        List<Integer> listed = new ArrayList<Integer>();
        for (Schedule each : dao.loadAllSchedules()) {
            listed.add(each.getID());
        }
        // loadAllSchedules includes schedules due ahead, with or without commands, and skips the
        // past one.
        assertTrue(listed.contains(id) && listed.contains(bareId) && !listed.contains(oldId));
        // The schedule saved with null commands loads with an empty array.
        assertEquals(0, dao.loadSchedule(bareId).getCommands().length);

        // Saving the schedule again replaces its commands: only the 3000 offset remains.
        schedule.setCommands(new TemplateCommand[] { command(task, 3000, true) });
        dao.saveSchedule(schedule);
        assertArrayEquals(new long[] { 3000 }, offsets(dao.loadSchedule(id).getCommands()));

        schedule.setStatus("DONE");
        dao.updateScheduleStatus(schedule);
        assertEquals("DONE", dao.loadSchedule(id).getStatus());
        // Returns 1 for the first delete and 0 once the schedule is gone.
        assertEquals(1, dao.deleteSchedule(schedule));
        assertNull(dao.loadSchedule(id));
        assertEquals(0, dao.deleteSchedule(schedule));

        Template template = new Template("schedules-morning",
            new TemplateCommand[] { command(task, 900, true), command(task + 1, 100, true) });
        dao.saveTemplate(template);
        // Template commands are also sorted by offset: 100 before 900.
        assertArrayEquals(new long[] { 100, 900 }, offsets(dao.loadTemplate("schedules-morning").getCommands()));
        // Saving under an existing name replaces the template's commands.
        dao.saveTemplate(new Template("schedules-morning", new TemplateCommand[] { command(task, 50, false) }));
        Template loadedTemplate = dao.loadTemplate("schedules-morning");
        assertArrayEquals(new long[] { 50 }, offsets(loadedTemplate.getCommands()));
        assertEquals(task, loadedTemplate.getCommands()[0].getCommand().getTaskID());
        boolean listedTemplate = false;
        for (Template each : dao.loadAllTemplates()) {
            // |= keeps the flag set once any listed template matches.
            listedTemplate |= each.getName().equals("schedules-morning");
        }
        assertTrue(listedTemplate);
        dao.deleteTemplate(template);
        assertNull(dao.loadTemplate("schedules-morning"));
    }
}
