package com.db.reflex.messages.rule;

/**
 * A comparison of a named value with a number, such as {@code actual > 2.5}. Made by RuleParser;
 * toString gives text that RuleParser parses back to an equal condition.
 */
public class Condition {

    private final String name;
    private final String operator;
    private final double value;

    Condition(String name, String operator, double value) {
        this.name = name;
        this.operator = operator;
        this.value = value;
    }

    public String toString() {
        // Double text: 2.5 prints as "2.5" and 1.5E5 as "150000.0", which RuleParser reads back as
        // the same value.
        return name + " " + operator + " " + value;
    }

    public boolean equals(Object other) {
        if (!(other instanceof Condition)) {
            return false;
        }
        Condition that = (Condition) other;
        return name.equals(that.name) && operator.equals(that.operator)
            && Double.compare(value, that.value) == 0;
    }

    public int hashCode() {
        // Equal conditions print the same text, so hash codes agree with equals. Double.compare
        // keeps 0.0 and -0.0 apart, just as their text does.
        return toString().hashCode();
    }
}
