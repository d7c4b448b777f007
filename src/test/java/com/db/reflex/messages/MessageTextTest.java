/*
 * Tests two text formats: name=value pairs that NVPairSerialize writes from and reads into bean
 * properties, and single comparisons that RuleParser reads into conditions. Each format must give
 * back what it wrote and refuse text it cannot read.
 */
package com.db.reflex.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.db.reflex.messages.command.Command;
import com.db.reflex.messages.rule.Condition;
import com.db.reflex.messages.rule.ParseException;
import com.db.reflex.messages.rule.RuleParser;
import com.db.reflex.messages.serialize.NVPairSerialize;

import org.junit.Test;

public class MessageTextTest {

    /**
     * Bean with a text, a boolean and a double property, so that one round trip covers all three
     * kinds and the escaping of awkward text.
     */
    public static class Note {
        private String text;
        private boolean urgent;
        private double level;

        public String getText() { return text; }
        public void setText(String text) { this.text = text; }
        public boolean isUrgent() { return urgent; }
        public void setUrgent(boolean urgent) { this.urgent = urgent; }
        public double getLevel() { return level; }
        public void setLevel(double level) { this.level = level; }
    }

    @Test
    public void nvPairsRoundTripEveryPropertyAndLeaveOutNulls() {
        Command command = new Command();
        command.setTaskID(42);
        // Only taskID appears: scheduleID is unset, and unset properties are left out of the text.
        assertEquals("taskID=42", NVPairSerialize.toString(command, Command.class));
        command.setScheduleID(-3);
        Command back = (Command) NVPairSerialize.parse(NVPairSerialize.toString(command, Command.class), Command.class);
        assertEquals(42, back.getTaskID());
        assertEquals(Integer.valueOf(-3), back.getScheduleID());
        // Empty text gives an object with no property set, so scheduleID stays null.
        assertNull(((Command) NVPairSerialize.parse("", Command.class)).getScheduleID());

        Note note = new Note();
        // The text holds '=', ';', '%', a backslash and a non-ASCII letter, each of which must
        // survive the trip unchanged.
        note.setText("a=b; c%d \\ é");
        note.setUrgent(true);
        note.setLevel(-1.5);
        Note noteBack = (Note) NVPairSerialize.parse(NVPairSerialize.toString(note, Note.class), Note.class);
        assertEquals(note.getText(), noteBack.getText());
        assertEquals(true, noteBack.isUrgent());
        // A delta of 0 demands the exact double back.
        assertEquals(-1.5, noteBack.getLevel(), 0);
    }

    @Test
    public void nvPairsRefuseTextTheyCannotRead() {
        // In order: a value that is not a number, an unknown property, a name with no '=', two '='
        // signs, and a malformed '%' sequence. Each must throw.
        for (String text : new String[] { "taskID=x", "colour=red", "taskID", "taskID=1=2", "scheduleID=%zz" }) {
            try {
                NVPairSerialize.parse(text, Command.class);
                fail(text + " was read");
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void conditionsParseBackFromTheirText() throws Exception {
        for (String text : new String[] { "actual > 2.5", " x.y<=-0.25 ", "n = 1.5E7", "rate != 3", "a >= 1e-3", "b < 0" }) {
            Condition condition = RuleParser.parseCondition(text);
            assertEquals(condition, RuleParser.parseCondition(condition.toString()));
        }
        // Numbers compare by value, so 2 and 2.0 match, while a different operator or variable
        // name makes the conditions differ.
        assertEquals(RuleParser.parseCondition("a>2"), RuleParser.parseCondition("a > 2.0"));
        assertEquals(false, RuleParser.parseCondition("a > 2").equals(RuleParser.parseCondition("a >= 2")));
        assertEquals(false, RuleParser.parseCondition("a > 2").equals(RuleParser.parseCondition("b > 2")));
    }

    @Test
    public void theParserRefusesTextItCannotRead() {
        // Each must give ParseException: null, empty, no right operand, a number on the left, an
        // unknown operator, a 'd' suffix, NaN, and two conditions joined by and.
        for (String text : new String[] { null, "", "actual >", "2.5 < actual", "actual ~ 3", "actual > 1.5d",
                                          "actual > NaN", "actual > 2 and b < 1" }) {
            try {
                RuleParser.parseCondition(text);
                fail(text + " was read");
            } catch (ParseException expected) {
            }
        }
    }
}
