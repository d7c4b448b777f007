/*
 * Saves, deletes and loads rules in a database table through Spring JDBC. Writes go through stored
 * procedures injected by setters: populateRulesToMap splits the rules into parallel Oracle
 * collection arrays, whose element i belongs to rules[i], and adds the application user. These
 * arrays use descriptors built once in initDao. Reads join fixed SQL fragments and let the inner
 * extractor rebuild each row as a Rule, parsing the stored condition and command text. Expected
 * dates are written and read as GMT wall times, truncated to whole seconds, through a shared
 * formatter and calendar that are locked on each use.
 */
package com.db.reflex.database.rule;

import com.db.reflex.messages.command.Command;
import com.db.reflex.messages.rule.Condition;
import com.db.reflex.messages.rule.ParseException;
import com.db.reflex.messages.rule.Rule;
import com.db.reflex.messages.rule.RuleParser;
import com.db.reflex.messages.serialize.NVPairSerialize;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.ReflexContext;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.jdbc.support.nativejdbc.SimpleNativeJdbcExtractor;

public class RuleDaoImpl extends JdbcDaoSupport implements RuleDao {
    protected ReflexContext reflexContext;
    /**
     * Read once at class load from the key made of Rule's class name plus ".displayTimeoutInDays",
     * default 7, and pasted into RULE_sqlWhereExpectedDate, so it cannot change while the class is
     * loaded.
     */
    private static final int displayTimeoutInDays =
      Configuration.getPropertyAsInt(Rule.class.getName()+".displayTimeoutInDays", 7);
    /**
     * Null until the matching setter runs; saveRules, deleteRules and saveScheduleRules call
     * execute on them directly.
     */
    StoredProcedure saveRulesProcedure;
    StoredProcedure deleteRulesProcedure;
    StoredProcedure saveScheduleRulesProcedure;

    static final String DEFAULT_TIMEZONE = "GMT";
    /**
     * Digits are literal text in SimpleDateFormat, so every formatted value ends in ".000000000",
     * a fraction Timestamp.valueOf accepts, and milliseconds are dropped. The instance is shared
     * and not thread-safe, so callers lock it.
     */
    static final DateFormat dtfForSQL =
      new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000000000", Locale.UK);
    /**
     * Shared, mutable and not thread-safe, so each use holds its lock; it is used only to read
     * stored GMT wall times back as instants.
     */
    static final Calendar calendar =  Calendar.getInstance(TimeZone.getTimeZone(DEFAULT_TIMEZONE));
    static {
      // Runs at class initialisation, before any format call, so the text is always GMT wall time
      // whatever the JVM zone.
      dtfForSQL.setTimeZone(TimeZone.getTimeZone(DEFAULT_TIMEZONE));
    }
    
    /**
     * The extractor reads these columns by name, so renaming one here means changing the matching
     * constant below.
     */
    protected static final String RULE_sqlSelectAllRules = 
      "select "+
      "scheduleID, "+
      "id, "+
      "title, "+
      "expectedDate, "+
      "condition, "+
      "command, "+
      "orderType, "+
      "enabled, "+
      "status "+ 
      " from " +
      "DatareleasesRule ";
    protected static final String RULE_sqlWhereId = 
      " where id = ? ";
    protected static final String Rule_sqlWhereScheduleId = 
      " where scheduleId = ? ";
    /**
     * With the default of 7 this becomes "expectedDate > (SYSDATE - 7)", keeping rules dated
     * within the last seven days or later.
     */
    protected static final String RULE_sqlWhereExpectedDate = 
      " where expectedDate > (SYSDATE - " + displayTimeoutInDays + ") ";
    protected static final String RULE_sqlOrderByID = 
      " order by ID ";
    /**
     * Each call advances the sequence, so a fetched ID that is never saved is skipped for good.
     */
    protected static final String RULE_sqlGetNextID = 
      "select DatareleasesRule_seq.Nextval from dual";
    /**
     * Map keys; they must equal the parameter names declared in SaveRulesProcedure and
     * SaveScheduleRulesProcedure.
     */
    protected static final String P_USER = "P_USER";
    protected static final String SCHEDULE_ID = "scheduleID";
    protected static final String ID = "ID";
    protected static final String TITLE = "TITLE";
    protected static final String EXPECTEDDATE = "EXPECTEDDATE";
    protected static final String ENABLED = "ENABLED";
    protected static final String RULE_CONDITION = "CONDITION";
    protected static final String RULE_COMMAND = "COMMAND";
    protected static final String RULE_ORDER_TYPE = "ORDERTYPE";
    protected static final String STATUS = "STATUS";
    
    /**
     * Schema-level collection type descriptors, null until initDao has run; populateRulesToMap
     * needs all of them.
     */
    private ArrayDescriptor varchar1000array;
    private ArrayDescriptor varchar100array;
    private ArrayDescriptor varchar4000array;
    private ArrayDescriptor dateArray;
    private ArrayDescriptor numberArray;
    private ArrayDescriptor varchar1Array;
    private ArrayDescriptor varchar20Array;

    public RuleDaoImpl(ReflexContext reflexContext) {
        this.reflexContext = reflexContext;
    }
    
    /**
     * Spring calls this after the data source is set, and the descriptors need a live connection,
     * so they are created here rather than in the constructor.
     */
    protected void initDao() throws Exception {
      super.initDao();
      initArrayDescriptors();
    }
    
    private void initArrayDescriptors() throws SQLException
    {
      // Makes connection callbacks receive the underlying driver connection, which the Oracle
      // descriptor and ARRAY constructors need instead of a pool wrapper.
      getJdbcTemplate().setNativeJdbcExtractor(new SimpleNativeJdbcExtractor());
      getJdbcTemplate().execute(
          new ConnectionCallback()
          {
              public Object doInConnection(Connection conn) throws SQLException, DataAccessException
              {            
                  // Type names are qualified with the configured schema owner; a missing type
                  // throws SQLException and fails initialisation.
                  RuleDaoImpl.this.dateArray = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner() + ".DATEARRAY", conn);
                  RuleDaoImpl.this.varchar1000array = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner() + ".VARCHAR1000ARRAY", conn);
                  RuleDaoImpl.this.varchar100array = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner() + ".VARCHAR100ARRAY", conn);
                  RuleDaoImpl.this.varchar4000array = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner() + ".VARCHAR4000ARRAY", conn);
                  RuleDaoImpl.this.numberArray = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner() + ".NUMBERARRAY", conn);
                  RuleDaoImpl.this.varchar1Array = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner() + ".VARCHAR1ARRAY", conn);
                  RuleDaoImpl.this.varchar20Array = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner() + ".VARCHAR20ARRAY", conn);
                  return null;
              }                                
          });
    }

    /**
     * The whole batch goes to the procedure in one call; an empty array is rejected by
     * populateRulesToMap before the database is touched.
     */
    public void saveRules(Rule[] rules) {
      // populate map and save to DB
      final Map inMap = populateRulesToMap(rules);
      this.saveRulesProcedure.execute(inMap);
    }
    
    public void saveScheduleRules(final Integer scheduleID, Rule[] rules) {
      // populate map and save to DB
        final Map inMap = populateScheduleRulesToMap(scheduleID, rules);
        this.saveScheduleRulesProcedure.execute(inMap);
    }
    
    protected Map populateScheduleRulesToMap(final Integer scheduleID, Rule[] rules)
    {
        // populate map
        final Map inMap = populateRulesToMap(rules);
        // Replaces the per-rule scheduleID ARRAY with one Integer, as SaveScheduleRulesProcedure
        // declares INTEGER; each rule's own scheduleID is not sent.
        inMap.put(SCHEDULE_ID, scheduleID);
        return inMap;
    }
    
    /**
     * A null array fails at rules.length; an empty one throws RuntimeException. Each field goes to
     * its own array at the rule's index, so the procedure can match elements by position.
     */
    protected Map populateRulesToMap(Rule[] rules)
    {
        final int nRules = rules.length;
        // ensure at least one rule to save
        if (nRules == 0)
        {
            throw new RuntimeException("Attempt to save the empty list of rules.");
        }
        
        final int[] scheduleIDs = new int[nRules];
        final int[] IDs = new int[nRules];
        final String[] titles = new String[nRules];
        final Timestamp[] dates = new Timestamp[nRules];
        final String[] conditions = new String[nRules];
        final String[] commands = new String[nRules];
        final int[] orderTypes = new int[nRules];
        final String[] enabled = new String[nRules];
        final String[] status = new String[nRules];
        
        for(int i = 0;i<nRules;i++)
        {
            Rule rule = rules[i];
            Timestamp expectedDate;
            // Example: an instant at 14:30:05.250 GMT formats to "... 14:30:05.000000000";
            // Timestamp.valueOf reads that in the JVM zone, so the Timestamp carries GMT clock
            // fields rather than the original instant.
            synchronized (dtfForSQL) {
                expectedDate = Timestamp.valueOf(dtfForSQL.format(rule.getExpectedDate()));
            }
            scheduleIDs[i]= rule.getScheduleID();
            IDs[i] = rule.getId();
            titles[i] = rule.getTitle();
            dates[i] = expectedDate;
            // Stored as text that RuleParser.parseCondition must accept again on load, or loading
            // fails.
            conditions[i] = rule.getCondition().toString();
            commands[i] = NVPairSerialize.toString(rule.getCommand(), Command.class);
            orderTypes[i] = rule.getOrder();
            // Stored as "Y" or "N"; on load only an exact "Y" counts as enabled.
            enabled[i] = (rule.isEnabled()) ? "Y" : "N";
            status[i] = rule.getStatus();
        }
        
        // populate map
        final Map resultMap = new HashMap();
        
        // Oracle ARRAY objects are created against a connection, so they are built inside the
        // callback and placed in the map for later execution.
        getJdbcTemplate().execute(
                new ConnectionCallback()
                {
                    public Object doInConnection(Connection conn) throws SQLException, DataAccessException
                    {            
                        // Element types follow the descriptors: IDs and order types become
                        // NUMBERARRAY and titles VARCHAR100ARRAY.
                        ARRAY scheduleIDarray = new ARRAY(numberArray, conn, scheduleIDs);
                        ARRAY IDarray = new ARRAY(numberArray, conn, IDs);
                        ARRAY titleArray = new ARRAY(varchar100array, conn, titles);
                        ARRAY expectedDateArray = new ARRAY(dateArray, conn, dates);
                        ARRAY conditionArray = new ARRAY(varchar1000array, conn, conditions);
                        ARRAY commandArray = new ARRAY(varchar4000array, conn, commands);
                        ARRAY orderTypeArray = new ARRAY(numberArray, conn, orderTypes);
                        ARRAY enabledArray = new ARRAY(varchar1Array, conn, enabled);
                        ARRAY statusArray = new ARRAY(varchar20Array, conn, status);
                        
                        resultMap.put(SCHEDULE_ID, scheduleIDarray);
                        resultMap.put(ID, IDarray);
                        resultMap.put(TITLE, titleArray);
                        resultMap.put(EXPECTEDDATE, expectedDateArray);
                        resultMap.put(RULE_CONDITION, conditionArray);
                        resultMap.put(RULE_COMMAND, commandArray);
                        resultMap.put(RULE_ORDER_TYPE, orderTypeArray);
                        resultMap.put(ENABLED, enabledArray);
                        resultMap.put(STATUS, statusArray);
                        return null;
                    }                                
                });
        
        // Added outside the callback because it is a plain VARCHAR parameter, not a collection.
        resultMap.put(P_USER, reflexContext.getApplicationUser());
          
        return resultMap;
    }

    public Integer getNextRuleID() {
        int nextID = getJdbcTemplate().queryForInt(RULE_sqlGetNextID);
        return new Integer(nextID);
    }

    /**
     * Sends the same full map as saveRules, so every field of each rule must be populated even for
     * a delete.
     */
    public void deleteRules(Rule[] rules) {
      // populate map and delete from DB
      final Map inMap = populateRulesToMap(rules);
      this.deleteRulesProcedure.execute(inMap);
    }

    /**
     * Returns an empty array rather than null when no recent rule exists.
     */
    public Rule[] loadRules() {
        String sql = RULE_sqlSelectAllRules + RULE_sqlWhereExpectedDate + RULE_sqlOrderByID;
        ResultSetExtractor rse = new RulesResultSetExtractor();
        return (Rule[])getJdbcTemplate().query(sql, rse);
    }
    
    /**
     * Returns the first row in ID order, or null when the query returns no row.
     */
    public Rule loadRule(Integer id) {
        String sql = RULE_sqlSelectAllRules + RULE_sqlWhereId + RULE_sqlOrderByID;
        ResultSetExtractor rse = new RulesResultSetExtractor();
        Object[] whereParams = new Object[]{id};
        Rule[] rules = (Rule[])getJdbcTemplate().query(sql, whereParams, rse);
        return (rules.length == 0) ? null : rules[0];
    }
    
    public Rule[] loadRules(Integer scheduleId) {
        String sql = RULE_sqlSelectAllRules + Rule_sqlWhereScheduleId + RULE_sqlOrderByID;
        ResultSetExtractor rse = new RulesResultSetExtractor();
        Object[] whereParams = new Object[]{scheduleId};
        return (Rule[])getJdbcTemplate().query(sql, whereParams, rse);
    }

    /**
     * Columns are read by name and rows are kept in query order.
     */
    class RulesResultSetExtractor implements ResultSetExtractor {
        public Object extractData(ResultSet rs) throws SQLException, DataAccessException {
            List resultList = new LinkedList();
            while (rs.next()) {
                // manually fetch values
                Integer scheduleId = new Integer(rs.getInt(SCHEDULE_ID));
                Integer id = new Integer(rs.getInt(ID));
                String title = rs.getString(TITLE);
                Date expectedDate;
                // The shared GMT calendar makes the driver read the stored value as GMT wall time,
                // mirroring the write path; it is mutable, so it is locked.
                synchronized (calendar) {
                    expectedDate = new Date(rs.getTimestamp(EXPECTEDDATE, calendar).getTime());
                }
                // Drops milliseconds to match the write path, e.g. 1234567 ms becomes 1234000.
                expectedDate.setTime((expectedDate.getTime() / 1000) * 1000);
                String conditionString = rs.getString(RULE_CONDITION);
                String statusString = rs.getString(STATUS);
                Condition condition;
                try {
                    condition = RuleParser.parseCondition(conditionString);
                } catch( ParseException ex ) {
                  // DataAccessException is abstract, so an anonymous subclass wraps the
                  // ParseException; one bad row aborts the whole load.
                  throw new DataAccessException("Cannot parse Condition", ex) {};
                }
                // create Command
                String commandString = rs.getString(RULE_COMMAND);
                Command command = (Command) NVPairSerialize.parse(commandString, Command.class);
                
                // retrieve remaining values
                int order = rs.getInt(RULE_ORDER_TYPE);
                boolean enabled = rs.getString(ENABLED).equals("Y");
                
                // create rule
                Rule rule = new Rule(scheduleId, 
                                     id, 
                                     title, 
                                     expectedDate, 
                                     condition,
                                     command, 
                                     order, 
                                     enabled, 
                                     statusString);
                resultList.add(rule);
            }
            // Typed toArray lets callers cast the result to Rule[].
            return (Rule[])resultList.toArray(new Rule[] {});
        }
    }
    
    /**
     * Must be called before saveRules.
     */
    public void setSaveRulesProcedure(StoredProcedure saveRulesProcedure)
    {
      this.saveRulesProcedure = saveRulesProcedure;
    }
    
    /**
     * Must be called before deleteRules.
     */
    public void setDeleteRulesProcedure(StoredProcedure deleteRulesProcedure)
    {
      this.deleteRulesProcedure = deleteRulesProcedure;
    }
    
    /**
     * Must be called before saveScheduleRules.
     */
    public void setSaveScheduleRulesProcedure(StoredProcedure saveScheduleRulesProcedure)
    {
      this.saveScheduleRulesProcedure = saveScheduleRulesProcedure;
    }

}
