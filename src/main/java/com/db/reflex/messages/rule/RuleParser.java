package com.db.reflex.messages.rule;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the text form of rule parts.
 */
public class RuleParser {

    /**
     * A condition is a name, an operator (<, <=, >, >=, =, !=) and a number, such as
     * {@code actual >= -0.5} or {@code payrolls.change < 1.5E5}.
     */
    private static final Pattern CONDITION = Pattern.compile(
        "\\s*([A-Za-z_][\\w.]*)\\s*(<=|>=|!=|<|>|=)\\s*(-?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?)\\s*");

    public static Condition parseCondition(String text) throws ParseException {
        // Null text gets the same ParseException as unreadable text, not a NullPointerException.
        Matcher matcher = (null == text) ? null : CONDITION.matcher(text);
        if (null == matcher || !matcher.matches()) {
            throw new ParseException("Cannot read condition \"" + text + "\"");
        }
        // matches() needs the whole text to fit, surrounding blanks aside. Group 3 holds only
        // digits, one optional minus, a fraction and an exponent, so parseDouble accepts it.
        return new Condition(matcher.group(1), matcher.group(2), Double.parseDouble(matcher.group(3)));
    }
}
