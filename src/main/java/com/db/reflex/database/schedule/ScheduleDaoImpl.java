/*
 * Reads and writes release schedules and command templates through Spring JDBC against Oracle.
 * Reads run a SQL query and pass the rows to a nested ResultSetExtractor, which groups them:
 * schedules joined to their optional commands, and templates by name. Each group ends with a
 * command array sorted with Arrays.sort. Writes build a parameter map and hand it to one of the
 * injected StoredProcedure objects. Command lists are sent as Oracle ARRAY values built from the
 * VARCHAR1ARRAY, VARCHAR4000ARRAY and NUMBERARRAY descriptors that initDao loads at startup, so
 * those descriptors and the procedure setters must be in place before any save.
 */
package com.db.reflex.database.schedule;

import com.db.reflex.messages.command.Command;
import com.db.reflex.messages.command.TemplateCommand;
import com.db.reflex.messages.scheduler.Schedule;
import com.db.reflex.messages.scheduler.Template;
import com.db.reflex.messages.serialize.NVPairSerialize;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.MultiMap;
import com.db.reflex.reflexIIutils.ReflexContext;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.ResultSetExtractor;
import org.springframework.jdbc.core.support.JdbcDaoSupport;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.jdbc.support.nativejdbc.SimpleNativeJdbcExtractor;

/**
 * Map keys used as procedure inputs are the public column constants, so each must equal a
 * parameter name that the injected procedure declares.
 */
public class ScheduleDaoImpl extends JdbcDaoSupport implements
    ScheduleDao {

  /**
   * Records commands that fail to parse during row extraction; the bad row is skipped and
   * extraction goes on.
   */
  Logger log = Utils.getLogger(ScheduleDaoImpl.class);

  /**
   * One shared formatter whose time zone is reset before every use; SimpleDateFormat is not thread
   * safe, so the reset and the format are done together under its lock.
   */
  static final DateFormat dtfForSQL = new SimpleDateFormat(
      "yyyy-MM-dd HH:mm:ss.000000000", Locale.UK);

  /**
   * Injected through the setters below; each stays null until set, and the DAO method that uses it
   * fails if called before then.
   */
  StoredProcedure saveScheduleProcedure, deleteScheduleProcedure, updateScheduleProcedure,
      saveScheduleCommandsProcedure, deleteScheduleCommandsProcedure,
      saveTemplateProcedure, deleteTemplateProcedure;

  /**
   * Supplies the application user that the save and status-update writes put under p_User; the
   * delete calls send no user.
   */
  protected ReflexContext context;

  ////////////////////////////////////////////////////////////////////////
  // Constants
  ////////////////////////////////////////////////////////////////////////

  private static final int displayTimeoutInDays = Configuration.getPropertyAsInt(
      "com.db.reflex.messages.scheduler.Schedule.DisplayTimeoutInDays", 4);

  /**
   * Each call draws the next value of the Oracle sequence, so the ID is unique even when it is
   * never saved.
   */
  protected static final String SCHEDULE_sqlGetScheduleSequenceString =
      "select datareleases_scheduleid.nextval from dual";

  /**
   * Yields one row per schedule and command pair, which the extractor folds back into one Schedule
   * each; the command's flag is aliased COMMANDENABLEDYN so it does not clash with the schedule's
   * ENABLEDYN.
   */
  protected static final String SCHEDULE_sqlSelectAllSchedulesWithCommands =
      "select A.Scheduleid, A.NAME, A.Executiontime, A.TIMEZONE, A.ENABLEDYN, " +
          "A.TEMPLATENAME, A.STATUS,  B.TASKID, B.TIMEOFFSETMILLIS, " +
          "B.COMMAND, B.Enabledyn COMMANDENABLEDYN  " +
          "from datareleaseschedule A,  datareleasesschedulecommand B ";

  /**
   * Oracle outer join: a schedule with no commands still gives one row, with the B columns null.
   */
  protected static final String SCHEDULE_sqlWhereLinkAB = " where A.scheduleID=B.scheduleID(+) ";
  /**
   * The timeout is read once at class load (default 4) and baked into the SQL text; with 4, the
   * filter keeps schedules whose execution time is later than now minus four days, so past runs
   * stay listed that long and future ones are always listed.
   */
  protected static final String SCHEDULE_sqlWhereExecutiontime =
      " and A.executiontime > (SYSDATE - " + displayTimeoutInDays + ") ";
  protected static final String SCHEDULE_sqlWhereScheduleID = " and A.scheduleid=? ";
  /**
   * Sorting by time zone places schedules of one zone next to each other, which lets the extractor
   * reuse its Calendar across them.
   */
  protected static final String SCHEDULE_sqlOrderBy = " order by A.timezone, B.TIMEOFFSETMILLIS ";


  protected static final String TEMPLATE_sqlGetTemplateTaskIDSequenceString =
      "select datareleases_templatetaskid.nextval from dual";

  protected static final String TEMPLATE_sqlSelectAllTemplates =
      "select TEMPLATENAME, TASKID, TIMEOFFSETMILLIS, COMMAND, ENABLEDYN, ENTEREDBY  " +
          "from DATARELEASETEMPLATE ";

  /**
   * Used by loadTemplate, so the result holds at most one template.
   */
  protected static final String TEMPLATE_sqlWhereTemplateNameOrderBY =
      " where TEMPLATENAME=? order by TIMEOFFSETMILLIS ";

  protected static final String TEMPLATE_sqlOrderBy = " order by TEMPLATENAME, TIMEOFFSETMILLIS";


  /**
   * These are column names and also the parameter names the stored procedures declare, so a map
   * key must match them exactly.
   */
  public static final String
      P_USER = "p_User",
      SCHEDULEID = "SCHEDULEID",
      SCHEDULENAME = "NAME",
      EXECUTIONTIME = "EXECUTIONTIME",
      TIMEZONE = "TIMEZONE",
      ENABLEDYN = "ENABLEDYN",
      STATUS = "STATUS",

      COMMANDENABLEDYN = "COMMANDENABLEDYN",
      TEMPLATENAME = "TEMPLATENAME",
      TASKID = "TASKID",
      TIMEOFFSETMILLIS = "TIMEOFFSETMILLIS",
      COMMAND = "COMMAND",
      ENABLEDBY = "ENABLEDYN",
      ENTEREDBY = "ENTEREDBY",

      RESULT = "RESULT";

  ////////////////////////////////////////////////////////////////////////
  // Variables
  ////////////////////////////////////////////////////////////////////////

  private ArrayDescriptor varchar1array, varchar4000array, numberArray;

  ////////////////////////////////////////////////////////////////////////
  // Constructor
  ////////////////////////////////////////////////////////////////////////

  public ScheduleDaoImpl(final ReflexContext context) {
    this.context = context;
  }

  ////////////////////////////////////////////////////////////////////////
  // Interface implementation
  ////////////////////////////////////////////////////////////////////////

  private void initArrayDescriptors() throws SQLException {

    // Lets the callbacks below receive the underlying Oracle connection, which ArrayDescriptor and
    // ARRAY need; it applies to every later callback on this template too.
    this.getJdbcTemplate().setNativeJdbcExtractor(new SimpleNativeJdbcExtractor());

    this.getJdbcTemplate().execute(
        new ConnectionCallback() {
          public Object doInConnection(Connection conn) throws SQLException, DataAccessException {

            // Descriptors are looked up by type name under the configured schema owner and kept
            // for the life of the DAO; the populate methods rely on them being non-null.
            varchar1array = ArrayDescriptor.createDescriptor(
                Configuration.getSchemaOwner() + ".VARCHAR1ARRAY", conn);

            varchar4000array = ArrayDescriptor.createDescriptor(
                Configuration.getSchemaOwner() + ".VARCHAR4000ARRAY", conn);

            numberArray = ArrayDescriptor.createDescriptor(
                Configuration.getSchemaOwner() + ".NUMBERARRAY", conn);

            return null;
          }
        });
  }

  /**
   * Returns null rather than an empty array when the table has no rows, because that is what
   * TemplateResultSetExctractor returns.
   */
  public Template[] loadAllTemplates() {
    return (Template[]) this.getJdbcTemplate().query(TEMPLATE_sqlSelectAllTemplates + TEMPLATE_sqlOrderBy,
        new TemplateResultSetExctractor());
  }

  /**
   * Only the template name is sent; no user is passed for this delete.
   */
  public void deleteTemplate(final Template instance) {
    final Map inMap = new HashMap();
    inMap.put(TEMPLATENAME, instance.getName());

    deleteTemplateProcedure.execute(inMap);
  }

  /**
   * Splits the commands into parallel arrays where index i of each array describes the same
   * command, then wraps them as Oracle collection values; with two commands, each of the four
   * ARRAYs holds two elements.
   */
  private Map populateTemplateToMap(final Template instance) throws SQLException {
    final int nCommands = instance.getCommands().length;

    final int[] taskIDs = new int[nCommands];
    final long[] timeOffsets = new long[nCommands];
    final String[] commands = new String[nCommands];
    final String[] enabledYNs = new String[nCommands];

    for (int i = 0; i < nCommands; i++) {
      TemplateCommand templateCommand = instance.getCommands()[i];

      taskIDs[i] = templateCommand.getTaskID();
      timeOffsets[i] = templateCommand.getTimeOffset();
      // Commands are stored as their serialized name-value text, the same form the extractors
      // parse back.
      commands[i] = NVPairSerialize.toString(templateCommand.getCommand(), Command.class);
      enabledYNs[i] = templateCommand.isEnabled()
          ? "Y"
          : "N";
    }

    final Map map = new HashMap();

    // ARRAY values need a live connection, so they are built inside a callback and collected into
    // the map declared outside it.
    this.getJdbcTemplate().execute(
        new ConnectionCallback() {
          public Object doInConnection(Connection conn) throws SQLException, DataAccessException {
            ARRAY taskIDarray = new ARRAY(numberArray, conn, taskIDs);
            ARRAY timeOffsetArray = new ARRAY(numberArray, conn, timeOffsets);
            ARRAY commandArray = new ARRAY(varchar4000array, conn, commands);
            ARRAY enabledYNArray = new ARRAY(varchar1array, conn, enabledYNs);

            map.put(TASKID, taskIDarray);
            map.put(TIMEOFFSETMILLIS, timeOffsetArray);
            map.put(COMMAND, commandArray);
            map.put(ENABLEDYN, enabledYNArray);

            return null;
          }
        });

    map.put(P_USER, this.context.getApplicationUser());
    map.put(TEMPLATENAME, instance.getName());

    return map;
  }

  /**
   * Builds the input for the combined save: the schedule header fields plus the command arrays, so
   * the header and its commands go to the database in one procedure call.
   */
  private Map populateScheduleCommandsToMap(final Schedule schedule) throws SQLException {
    final int nCommands = schedule.getCommands().length;

    final int[] taskIDs = new int[nCommands];
    final long[] timeOffsets = new long[nCommands];
    final String[] commands = new String[nCommands];
    final String[] enabledYNs = new String[nCommands];

    for (int i = 0; i < nCommands; i++) {
      TemplateCommand templateCommand = schedule.getCommands()[i];

      taskIDs[i] = templateCommand.getTaskID();
      timeOffsets[i] = templateCommand.getTimeOffset();
      commands[i] = NVPairSerialize.toString(templateCommand.getCommand(), Command.class);

      enabledYNs[i] = templateCommand.isEnabled()
          ? "Y"
          : "N";
    }

    final Map map = new HashMap();

    map.put(P_USER, this.context.getApplicationUser());

    map.put(SCHEDULEID, schedule.getID());
    map.put(SCHEDULENAME, schedule.getName());
    synchronized (dtfForSQL) {
      // Formatting in the schedule's own zone yields its local wall-clock text, and
      // Timestamp.valueOf reads that text back as the same wall-clock value; the reader reverses
      // this with a Calendar in that zone. For example, 09:00 UTC for a Europe/Berlin schedule in
      // winter is stored as 10:00.
      dtfForSQL.setTimeZone(TimeZone.getTimeZone(schedule.getTimeZone()));
      map.put(EXECUTIONTIME, Timestamp.valueOf(dtfForSQL.format(schedule.getExecutionTime())));
    }
    map.put(TIMEZONE, schedule.getTimeZone());
    map.put(TEMPLATENAME, schedule.getTemplateName());
    map.put(ENABLEDYN, schedule.isEnabled() ? "Y" : "N");
    map.put(STATUS, schedule.getStatus());

    this.getJdbcTemplate().execute(new ConnectionCallback() {
      public Object doInConnection(Connection conn) throws SQLException, DataAccessException {
        ARRAY taskIDarray = new ARRAY(numberArray, conn, taskIDs);
        ARRAY timeOffsetArray = new ARRAY(numberArray, conn, timeOffsets);
        ARRAY commandArray = new ARRAY(varchar4000array, conn, commands);
        ARRAY enabledYNArray = new ARRAY(varchar1array, conn, enabledYNs);

        map.put(TASKID, taskIDarray);
        map.put(TIMEOFFSETMILLIS, timeOffsetArray);
        map.put(COMMAND, commandArray);
        // Stored under COMMANDENABLEDYN because ENABLEDYN in this map already holds the schedule's
        // own flag.
        map.put(COMMANDENABLEDYN, enabledYNArray);

        return null;
      }
    });

    return map;
  }

  public void setSaveScheduleProcedure(StoredProcedure saveScheduleProcedure) {
    this.saveScheduleProcedure = saveScheduleProcedure;
  }

  public void setDeleteScheduleProcedure(StoredProcedure deleteScheduleProcedure) {
    this.deleteScheduleProcedure = deleteScheduleProcedure;
  }

  public void setSaveScheduleCommandsProcedure(StoredProcedure saveScheduleCommandsProcedure) {
    this.saveScheduleCommandsProcedure = saveScheduleCommandsProcedure;
  }

  public void setSaveTemplateProcedure(StoredProcedure saveTemplateProcedure) {
    this.saveTemplateProcedure = saveTemplateProcedure;
  }

  public void setUpdateScheduleProcedure(StoredProcedure updateScheduleProcedure) {
    this.updateScheduleProcedure = updateScheduleProcedure;
  }

  public void setDeleteTemplateProcedure(StoredProcedure deleteTemplateProcedure) {
    this.deleteTemplateProcedure = deleteTemplateProcedure;
  }

  /**
   * Filters by ID and returns the single grouped schedule, or null when no row matches; the
   * display-timeout filter is not applied here.
   */
  public Schedule loadSchedule(Integer id) {
    Schedule[] schedules =
        (Schedule[]) this.getJdbcTemplate().query(SCHEDULE_sqlSelectAllSchedulesWithCommands +
            SCHEDULE_sqlWhereLinkAB +
            SCHEDULE_sqlWhereScheduleID +
            SCHEDULE_sqlOrderBy,
            new Integer[] {
                id
            }, new ScheduleResultSetExctractor());

    return (schedules.length == 0)
        ? null
        : schedules[0];
  }

  /**
   * Lists only schedules inside the display timeout; returns null, not an empty array, when none
   * qualify.
   */
  public Schedule[] loadAllSchedules() {
    String sql = SCHEDULE_sqlSelectAllSchedulesWithCommands
        + SCHEDULE_sqlWhereLinkAB
        + SCHEDULE_sqlWhereExecutiontime
        + SCHEDULE_sqlOrderBy;

    Schedule[] schedules = (Schedule[]) this.getJdbcTemplate().query(sql,
        new ScheduleResultSetExctractor());

    return (schedules.length == 0)
        ? null
        : schedules;
  }

  /**
   * Only user, ID and status are sent; the other fields of the instance are ignored.
   */
  public void updateScheduleStatus(final Schedule instance) {
    final Map inMap = new HashMap();
    inMap.put(P_USER, this.context.getApplicationUser());
    inMap.put(SCHEDULEID, instance.getID());
    inMap.put(STATUS, instance.getStatus());

    updateScheduleProcedure.execute(inMap);
  }

  public Integer getScheduleSequence() {
    int nextScheduleSequenceID =
        getJdbcTemplate().queryForInt(SCHEDULE_sqlGetScheduleSequenceString);

    return new Integer(nextScheduleSequenceID);
  }

  /**
   * Draws from the template task sequence; getScheduleSequence is the counterpart for schedule
   * IDs.
   */
  public int getTaskSequence() {
    return getJdbcTemplate().queryForInt(TEMPLATE_sqlGetTemplateTaskIDSequenceString);
  }

  /**
   * With at least one command, the combined procedure saves header and commands together; with
   * null or empty commands, only the header procedure runs. The ID must already be set, since it
   * is returned as given and never read from the database.
   */
  public long saveSchedule(final Schedule instance) {
    if (instance.getCommands() != null && instance.getCommands().length != 0) {
      saveScheduleCommands(instance);
    } else {
      saveScheduleProcedure.execute(populateScheduleToMap(instance));
    }

    return instance.getID().longValue();
  }

  public long deleteSchedule(final Schedule instance) {
    final Map inMap = new HashMap();
    inMap.put(SCHEDULEID, instance.getID());

    final Map outMap = deleteScheduleProcedure.execute(inMap);

    // The delete procedure must return RESULT as an Integer; another type or a missing value makes
    // this line throw.
    return ((Integer) outMap.get(RESULT)).longValue();
  }

  /**
   * JdbcDaoSupport calls this once after its properties are set, so the array descriptors exist
   * before any save.
   */
  protected void initDao() throws Exception {
    super.initDao();
    initArrayDescriptors();
  }

  ////////////////////////////////////////////////////////////////////////
  /////////////////////        instance methods       ////////////////////
  ////////////////////////////////////////////////////////////////////////

  private void saveScheduleCommands(final Schedule instance) {
    try {
      // populateScheduleCommandsToMap declares SQLException, which is rethrown unchecked so the
      // public save stays free of it.
      saveScheduleCommandsProcedure.execute(populateScheduleCommandsToMap(instance));
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  public Template loadTemplate(final String templateName) {
    Template[] templates =
        (Template[]) this.getJdbcTemplate().query(
            TEMPLATE_sqlSelectAllTemplates + TEMPLATE_sqlWhereTemplateNameOrderBY,
            new String[] {
                templateName
            },
            new TemplateResultSetExctractor());

    // The extractor returns null when no row matches, so an unknown name gives null; the name
    // filter leaves at most one template in the array.
    return (templates == null)
        ? null
        : templates[0];
  }

  public void saveTemplate(final Template instance) {
    try {
      final Map inMap = populateTemplateToMap(instance);

      saveTemplateProcedure.execute(inMap);
    } catch (SQLException e) {
      throw new RuntimeException(e);
    }
  }

  ////////////////////////////////////////////////////////////////////////
  /////////////////////   utility methods       //////////////////////////
  ////////////////////////////////////////////////////////////////////////

  private Map populateScheduleToMap(final Schedule instance) {
    // Header-only input for saveScheduleProcedure; it matches the scalar part of
    // populateScheduleCommandsToMap, including how the execution time is formatted by zone.
    final Map map = new HashMap();

    map.put(P_USER, this.context.getApplicationUser());

    map.put(SCHEDULEID, instance.getID());
    map.put(SCHEDULENAME, instance.getName());
    synchronized (dtfForSQL) {
      dtfForSQL.setTimeZone(TimeZone.getTimeZone(instance.getTimeZone()));
      map.put(EXECUTIONTIME, Timestamp.valueOf(dtfForSQL.format(instance.getExecutionTime())));
    }
    map.put(TIMEZONE, instance.getTimeZone());
    map.put(TEMPLATENAME, instance.getTemplateName());
    map.put(ENABLEDYN, instance.isEnabled() ? "Y" : "N");
    map.put(STATUS, instance.getStatus());

    return map;
  }

  ////////////////////////////////////////////////////////////////////////
  // Nested classes
  ////////////////////////////////////////////////////////////////////////

  class ScheduleResultSetExctractor implements ResultSetExtractor {
    /**
     * Folds the joined rows into schedules: the first row seen for an ID builds the header, and
     * every row carrying a command adds one TemplateCommand under that ID.
     */
    public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
      HashMap schedulesMap = new HashMap();
      MultiMap scheduleCommandsMultiMap = new MultiMap();
      // The zone of the current Calendar; the empty start forces a fresh Calendar for the first
      // schedule.
      String prevTimeZone = "";
      Calendar calendar = Calendar.getInstance();

      while (resultSet.next()) {
        Integer scheduleID = new Integer(resultSet.getInt(SCHEDULEID));

        if (!schedulesMap.containsKey(scheduleID)) {
          Schedule schedule = new Schedule();

          // here we fill up schedules map
          schedule.setID(scheduleID);
          schedule.setName(resultSet.getString(SCHEDULENAME));

          // building calendar: important to preserve database time
          String timeZone = resultSet.getString(TIMEZONE);
          schedule.setTimeZone(timeZone);

          // create new Calendar
          if (!prevTimeZone.equals(timeZone)) {
            calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
          }

          // execution time is read in the schedule's own time zone
          Date date = new Date(resultSet.getTimestamp(EXECUTIONTIME, calendar).getTime());
          // chop off milliseconds
          date.setTime(date.getTime() / 1000 * 1000);
          // Only whole seconds remain here, so a stored 10:00:00.750 becomes 10:00:00.000.
          schedule.setExecutionTime(date);
          schedule.setTemplateName(resultSet.getString(TEMPLATENAME));
          // Any value other than Y or y means disabled.
          schedule.setEnabled(resultSet.getString(ENABLEDYN).equalsIgnoreCase("Y"));
          schedule.setStatus(resultSet.getString(STATUS));

          schedulesMap.put(scheduleID, schedule);
          prevTimeZone = timeZone;
        }

        // there may be schedules w/o commands
        // if there is no command, command's field is null
        String commandString = resultSet.getString(COMMAND);

        // A join row without a command adds nothing, so a schedule with only such rows ends up
        // with an empty command array.
        if (commandString == null) {
          continue;
        }

        // A command that fails to parse is logged and dropped; its schedule is still returned with
        // the rest of its commands.
        try {
          Command command =
              (Command) NVPairSerialize.parse(commandString, Command.class);

          int taskID = resultSet.getInt(TASKID);

          command.setTaskID(taskID);
          command.setScheduleID(scheduleID);

          int timeOffset = resultSet.getInt(TIMEOFFSETMILLIS);

          boolean commandEnabled = resultSet.getString(COMMANDENABLEDYN).equalsIgnoreCase("Y");

          TemplateCommand templateCommand = new TemplateCommand(taskID, timeOffset, command,
              commandEnabled);

          scheduleCommandsMultiMap.put(scheduleID, templateCommand);
        } catch (RuntimeException e) {
          log.error("failed to parse command \"" + commandString + "\"", e);
        }
      }

      // The array order follows HashMap iteration over IDs, not the SQL ORDER BY; only each
      // schedule's commands are sorted.
      Schedule[] schedules = new Schedule[schedulesMap.size()];
      Set scheduleIDSet = schedulesMap.keySet();
      Iterator iter = scheduleIDSet.iterator();
      int i = 0;

      while (iter.hasNext()) {
        Integer scheduleID = (Integer) iter.next();
        Set scheduleCommandsSet = scheduleCommandsMultiMap.getSet(scheduleID);
        TemplateCommand[] scheduleCommands;

        if (scheduleCommandsSet != null) {
          scheduleCommands =
              (TemplateCommand[]) scheduleCommandsSet.toArray(new TemplateCommand[0]);
        } else {
          scheduleCommands = new TemplateCommand[] {};
        }

        // here we exploit Comparable interface implementation
        // of Template command to sort it by time offset
        Arrays.sort(scheduleCommands);
        Schedule schedule = (Schedule) schedulesMap.get(scheduleID);

        schedule.setCommands(scheduleCommands);
        schedules[i++] = schedule;
      }

      return schedules;
    }
  }

  ////////////////////////////////////////////////////////////////////////
  class TemplateResultSetExctractor implements ResultSetExtractor {
    /**
     * Groups rows by template name; unlike the schedule query, every row carries a command.
     */
    public Object extractData(ResultSet resultSet) throws SQLException, DataAccessException {
      MultiMap templateCommandsMultiMap = new MultiMap();

      while (resultSet.next()) {
        String templateName = resultSet.getString(TEMPLATENAME);

        int taskID = resultSet.getInt(TASKID), timeOffset = resultSet.getInt(TIMEOFFSETMILLIS);

        String commandString = resultSet.getString(COMMAND);

        boolean enabled = resultSet.getString(ENABLEDYN).equalsIgnoreCase("Y");

        // A template whose commands all fail to parse gets no entry and is left out of the result.
        try {
          Command command =
              (Command) NVPairSerialize.parse(commandString, Command.class);

          command.setTaskID(taskID);
          templateCommandsMultiMap.put(templateName, new TemplateCommand(taskID, timeOffset,
              command, enabled));
        } catch (RuntimeException e) {
          log.error("failed to parse template command \"" + commandString + "\"", e);
        }
      }

      // When no command parsed, this returns null rather than an empty array; loadTemplate and
      // loadAllTemplates pass that null on.
      if (templateCommandsMultiMap.isEmpty()) {
        return null;
      }

      // now, preparing to return
      String[] templateNames =
          (String[]) templateCommandsMultiMap.keySet().toArray(new String[0]);
      Template[] templates = new Template[templateNames.length];

      for (int i = 0; i < templateNames.length; i++) {
        Set commandsSet = templateCommandsMultiMap.getSet(templateNames[i]);

        // it must be an array because of further sorting
        TemplateCommand[] commands =
            (TemplateCommand[]) commandsSet.toArray(new TemplateCommand[0]);

        // here we exploit Comparable interface implementation
        // of Template command to sort it by time offset
        Arrays.sort(commands);
        templates[i] = new Template(templateNames[i], commands);
      }

      return templates;
    }
  }
}
