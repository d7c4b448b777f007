/*
 * Runs a RuleDao made by RuleDaoFactory through its life cycle: ids from getNextRuleID, refusal of
 * an empty save, save and load of every field, the recent-rules list, reassigning rules to a
 * schedule, and deletion by id. A second test writes a rule row with a malformed condition through
 * plain JDBC and expects the load to fail. The database properties and the context come from
 * ScheduleDaoFactoryTest, so both DAO tests connect the same way.
 */
package com.db.reflex.database.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.db.reflex.database.schedule.ScheduleDaoFactoryTest;
import com.db.reflex.messages.command.Command;
import com.db.reflex.messages.rule.Rule;
import com.db.reflex.messages.rule.RuleParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.dao.DataAccessException;

public class RuleDaoFactoryTest {

    @BeforeClass
    public static void configure() {
        // Sets the same system properties as the schedule test before any DAO is created here.
        ScheduleDaoFactoryTest.configure();
    }

    /**
     * The command's task ID is id + 7, so a loaded command can be matched to its rule (unboxing id
     * means a null id throws NullPointerException). The expected date is cut to whole seconds, for
     * example 1700000000123 becomes 1700000000000, and the later equality check after loading
     * relies on that.
     */
    static Rule rule(int scheduleID, Integer id, long expected, String condition) throws Exception {
        Command command = new Command();
        command.setTaskID(id + 7);
        command.setScheduleID(scheduleID);
        return new Rule(scheduleID, id, "schedules-rule-" + id, new Date(expected / 1000 * 1000),
            RuleParser.parseCondition(condition), command, 2, true, "ARMED");
    }

    /**
     * Collects rule ids in array order, for list comparisons.
     */
    static List<Integer> ids(Rule[] rules) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Rule rule : rules) {
            ids.add(rule.getId());
        }
        return ids;
    }

    @Test
    public void rulesThroughTheFactory() throws Exception {
        RuleDao dao = RuleDaoFactory.create(ScheduleDaoFactoryTest.CONTEXT);
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        // Three ids drawn in turn: a live rule, an old one and one for the schedule part.
        Integer id = dao.getNextRuleID(), oldId = dao.getNextRuleID(), otherId = dao.getNextRuleID();
        // A schedule number built from the new rule id, for example 42 gives 900042; the
        // exact-list checks on loadRules(scheduleID) below expect it to hold only this test's
        // rules.
        int scheduleID = 900000 + id;
        try {
            // An empty array is refused with a RuntimeException whose message must match exactly.
            dao.saveRules(new Rule[0]);
            fail("an empty list was saved");
        } catch (RuntimeException expected) {
            assertEquals("Attempt to save the empty list of rules.", expected.getMessage());
        }

        // Expected a day ahead; its companion below is 30 days old and is used to check the
        // recent-rules filter.
        Rule rule = rule(5, id, now + day, "actual >= -0.25");
        dao.saveRules(new Rule[] { rule, rule(5, oldId, now - 30 * day, "actual < 3") });
        Rule loaded = dao.loadRule(id);
        assertEquals(rule.getExpectedDate(), loaded.getExpectedDate());
        assertEquals(rule.getCondition(), loaded.getCondition());
        assertEquals(id + 7, loaded.getCommand().getTaskID());
        assertEquals(Integer.valueOf(5), loaded.getCommand().getScheduleID());
        assertEquals("schedules-rule-" + id, loaded.getTitle());
        assertEquals(2, loaded.getOrder());
        assertTrue(loaded.isEnabled());
        assertEquals("ARMED", loaded.getStatus());
        // An unknown id gives null instead of throwing.
        assertNull(dao.loadRule(-1));
        List<Integer> recent = ids(dao.loadRules());
        // The no-argument loadRules lists the rule due tomorrow but not the one 30 days back.
        assertTrue(recent.contains(id) && !recent.contains(oldId));

        // The rule was built with schedule 0, and saveScheduleRules stamps it with scheduleID, as
        // the following loadRule shows.
        dao.saveScheduleRules(scheduleID, new Rule[] { rule(0, otherId, now, "x = 1") });
        assertEquals(List.of(otherId), ids(dao.loadRules(scheduleID)));
        assertEquals(Integer.valueOf(scheduleID), dao.loadRule(otherId).getScheduleID());
        // Saving the schedule's rules again replaces the set: otherId drops out and only id is
        // left, even though that rule was built with schedule 5.
        dao.saveScheduleRules(scheduleID, new Rule[] { rule });
        assertEquals(List.of(id), ids(dao.loadRules(scheduleID)));

        // The second rule only has oldId in common with the saved one, so deletion goes by id;
        // afterwards the schedule has no rules left.
        dao.deleteRules(new Rule[] { rule, rule(5, oldId, now, "x = 1") });
        assertNull(dao.loadRule(id));
        assertNull(dao.loadRule(oldId));
        assertEquals(0, dao.loadRules(scheduleID).length);
    }

    @Test
    public void aStoredConditionThatCannotBeReadFailsTheLoad() throws Exception {
        RuleDao dao = RuleDaoFactory.create(ScheduleDaoFactoryTest.CONTEXT);
        Integer id = dao.getNextRuleID();
        try (Connection connection = DriverManager.getConnection("jdbc:oracle:thin:@localhost:1521:reflex", "u", "p")) {
            connection.createStatement().execute("insert into DatareleasesRule values (0, " + id
                + ", 'schedules-bad', timestamp '2000-01-01 00:00:00', 'actual >', 'taskID=1', 1, 'Y', 'ARMED')");
            try {
                dao.loadRule(id);
                fail("an unreadable condition was loaded");
            } catch (DataAccessException expected) {
                // substring(0, 22) takes exactly "Cannot parse Condition", so any detail after it
                // in the message is ignored.
                assertEquals("Cannot parse Condition", expected.getMessage().substring(0, 22));
            } finally {
                // Runs in finally so the unreadable row is removed even when the assertions fail.
                connection.createStatement().execute("delete from DatareleasesRule where ID = " + id);
            }
        }
    }
}
