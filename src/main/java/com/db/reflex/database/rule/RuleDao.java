/*
 * Saves, deletes and loads Rule objects, whether all rules, one by id or one schedule's rules, and
 * issues the next rule id.
 */
package com.db.reflex.database.rule;

import com.db.reflex.messages.rule.Rule;

public interface RuleDao {
    public void saveRules(Rule[] rules);
    public void saveScheduleRules(Integer scheduleID, Rule[] rules);
    public void deleteRules(Rule[] rules);
    public Rule[] loadRules();
    public Rule loadRule(Integer id);
    public Rule[] loadRules(Integer scheduleId);
    public Integer getNextRuleID();
}
