/*
 * Reads and writes interest API configuration for single currencies (limits) and currency pairs.
 * Reads run SQL through JdbcTemplate and row mappers. Writes pass parameter maps to injected
 * Spring StoredProcedure objects. Every query, and many writes, carry a TEMPORARYYN value taken
 * from workWithDefaults, so one instance works on either the default rows or the temporary rows.
 * init must run after the data source and the three bulk procedures are injected, because it
 * builds the shared template and the Oracle array descriptors that later calls use to turn Java
 * arrays into database collections.
 */
package com.db.reflex.database.interestapi;

import com.db.reflex.database.CloseableDataSource;
import com.db.reflex.messages.interestapi.InterestCcyLimitsConfig;
import com.db.reflex.messages.interestapi.InterestCcyPairCommonConfig;
import com.db.reflex.messages.interestapi.InterestCcyPairConfig;
import com.db.reflex.messages.interestapi.TimeSlot;
import com.db.reflex.reflexIIutils.Configuration;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.apache.log4j.Logger;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.jdbc.support.nativejdbc.SimpleNativeJdbcExtractor;
import org.springframework.transaction.PlatformTransactionManager;

public class InterestAPIConfigRepositoryImpl implements InterestAPIConfigRepository {
    
    /**
     * Used only to report override rows that have no matching pair configuration.
     */
    private static Logger logger = Logger.getLogger(InterestAPIConfigRepositoryImpl.class);
    
    /**
     * Chooses the TEMPORARYYN value sent with reads and writes. It is false until
     * setWorkWithDefaults changes it, and the change applies to every later call.
     */
    private boolean workWithDefaults = false;

    /**
     * Collection type descriptors resolved in init. ARRAY parameters built in
     * populateCcyPairConfig2Map and in the bulk setters depend on them, so those calls need init
     * to have run first.
     */
    private ArrayDescriptor floatArray;
    private ArrayDescriptor varchar6Array;
    private ArrayDescriptor varchar50Array;

    /**
     * Shared template built in init and handed to the three bulk procedures. Read methods create
     * their own local template instead, so they do not depend on this field.
     */
    private JdbcTemplate template;
    
    /**
     * Injected through setters. Each procedure is executed with a map whose keys are its parameter
     * names, so renaming a key here breaks the call.
     */
    private StoredProcedure activateCcyLimitsConfigProcedure;
    private StoredProcedure activateCcyPairConfigProcedure;
    private StoredProcedure writeCcyLimitsConfigProcedure;
    private StoredProcedure writeCcyPairConfigProcedure;
    private StoredProcedure writeCcyPairCommonConfigProcedure;
    private StoredProcedure setCcyPairTradeabilityProcedure;
    private StoredProcedure setCcyTradeabilityProcedure;
    private StoredProcedure deleteCcyPairConfigProcedure;
    private StoredProcedure deleteCcyConfigProcedure;
    private StoredProcedure setAllOwnersOfflineProcedure;
    private StoredProcedure lockInterestApiProcedure;
    private StoredProcedure deleteDefaultCcyProcedure;
    private StoredProcedure deleteDefaultCcyPairProcedure;
    private StoredProcedure setCcyPairsOwnerProcedure;
    private StoredProcedure setCcyPairsTradeableProcedure;
    private StoredProcedure setCategoriesTradeableProcedure;
    
    /**
     * Source of every connection. The read templates, init and getTransactionManager all wrap it,
     * and closeRepository closes it.
     */
    private CloseableDataSource dataSource;
    /**
     * Null until getTransactionManager first creates it.
     */
    private PlatformTransactionManager transactionManager;
    
    /**
     * Joins the time slot, category and common tables on pair, category and a shared TEMPORARYYN.
     * The binds are, in order: pair, category, slot name, flag. The a.* columns feed
     * CcyPairConfigRowMapper, and the named columns come from the joined tables.
     */
    private String selectCcyPairConfig="select BASISCCY,OWNER,OWNERONLINEYN,ROUNDINGAMOUNT,CHANGEID,COMMONTRADEABLEYN,TRADEABLEYN, a.* from " +
                                                 "INTERESTCCYPAIRTIMESLOTCONFIG a , INTERESTCCYPAIRCATEGORYCONFIG b, INTERESTCCYPAIRCOMMONCONFIG c where "+
                                                 "a.CCYPAIR = c.CCYPAIR and " +
                                                 "a.CCYPAIR = b.CCYPAIR and " +
                                                 "a.CATEGORY = b.CATEGORY and " +
                                                 "a.CCYPAIR=? and a.CATEGORY = ? and a.TIMESLOTNAME = ? and a.TEMPORARYYN= b.TEMPORARYYN and a.TEMPORARYYN = c.TEMPORARYYN and a.TEMPORARYYN= ?";
    /**
     * Same join with no key filter; it binds only the TEMPORARYYN flag and returns one row per
     * pair, category and slot.
     */
    private String selectCcyPairConfigs = "select BASISCCY,OWNER,OWNERONLINEYN,ROUNDINGAMOUNT,CHANGEID,COMMONTRADEABLEYN,TRADEABLEYN, a.* from " +
                                                    "INTERESTCCYPAIRTIMESLOTCONFIG a , INTERESTCCYPAIRCATEGORYCONFIG b, INTERESTCCYPAIRCOMMONCONFIG c " +
                                                    " where a.CCYPAIR = c.CCYPAIR and " +
                                                    "a.CCYPAIR = b.CCYPAIR and " +
                                                    "a.CATEGORY = b.CATEGORY and " +
                                                    "a.TEMPORARYYN= b.TEMPORARYYN and a.TEMPORARYYN = c.TEMPORARYYN and a.TEMPORARYYN= ?";
    /**
     * Selects no CCY column, so its rows must be mapped with isCcy false.
     */
    private String selectCcyPairTimeSlots = "select CCYPAIR,CATEGORY,TIMESLOTNAME,ENDDAYS,ENDTIME,ENDTIMEZONE from INTERESTCCYPAIRTIMESLOTCONFIG where temporaryyn = ?";
    private String selectCcyPairTimeSlot = "select CCYPAIR,CATEGORY,TIMESLOTNAME,ENDDAYS,ENDTIME,ENDTIMEZONE from INTERESTCCYPAIRTIMESLOTCONFIG where CCYPAIR=? and CATEGORY=? and TIMESLOTNAME = ? and TEMPORARYYN = ?";
    private String selectCcyPairCommonConfig = "select CCYPAIR,BASISCCY,ROUNDINGAMOUNT,CHANGEID,COMMONTRADEABLEYN,OWNER,OWNERONLINEYN from INTERESTCCYPAIRCOMMONCONFIG where CCYPAIR=? and TEMPORARYYN = ?";
    /**
     * One row per rung and side; RUNG is 1-based and BIDASK picks the bid or ask array.
     */
    private String selectRungAmountOverride = "select CCYPAIR, CATEGORY, TIMESLOTNAME,RUNG,BIDASK,OVERRIDE from INTERESTRUNGAMOUNTOVERRIDE where CCYPAIR=? and CATEGORY=? and TIMESLOTNAME=? and TEMPORARYYN = ?";
    private String selectRungAmountOverrides = "select CCYPAIR, CATEGORY, TIMESLOTNAME,RUNG,BIDASK,OVERRIDE from INTERESTRUNGAMOUNTOVERRIDE where TEMPORARYYN = ?";
    private String selectCcyPairCommonConfigs = "select CCYPAIR,BASISCCY,ROUNDINGAMOUNT,CHANGEID,COMMONTRADEABLEYN,OWNER,OWNERONLINEYN from INTERESTCCYPAIRCOMMONCONFIG where TEMPORARYYN = ?";
    
    /**
     * Currency counterpart of the pair join. The common and category tables supply CHANGEID and
     * TRADEABLEYN, and the only bind is the flag.
     */
    private String selectCcyLimitsConfigs = "select CHANGEID,TRADEABLEYN, a.* from INTERESTCCYTIMESLOTCONFIG a , INTERESTCCYCATEGORYCONFIG b, INTERESTCCYCOMMONCONFIG c " +
                                                    " where a.CCY = c.CCY and " +
                                                    "a.CCY = b.CCY and " +
                                                    "a.CATEGORY = b.CATEGORY and " +
                                                    "a.TEMPORARYYN= b.TEMPORARYYN and a.TEMPORARYYN = c.TEMPORARYYN and a.TEMPORARYYN= ?";
    private String selectCcyLimitsConfig = "select CHANGEID,TRADEABLEYN,  a.* from INTERESTCCYTIMESLOTCONFIG a , INTERESTCCYCATEGORYCONFIG b, INTERESTCCYCOMMONCONFIG c where "+
                                                 "a.CCY = c.CCY and " +
                                                 "a.CCY = b.CCY and " +
                                                 "a.CATEGORY = b.CATEGORY and " +
                                                 "a.CCY=? and a.CATEGORY = ? and a.TIMESLOTNAME = ? and a.TEMPORARYYN= b.TEMPORARYYN and a.TEMPORARYYN = c.TEMPORARYYN and a.TEMPORARYYN= ?";
    /**
     * Uses select *, so the CCY column needed by the isCcy mapping path is present.
     */
    private String selectCcyLimitsTimeSlots = "select * from INTERESTCCYTIMESLOTCONFIG where TEMPORARYYN = ?";
    private String selectCcyTimeSlot = "select * from INTERESTCCYTIMESLOTCONFIG where CCY=? and CATEGORY=? and TIMESLOTNAME = ? and TEMPORARYYN = ?";

    
    /**
     * Setter injection must be complete before this runs. If any of the three bulk procedures is
     * still null, setJdbcTemplate fails. Only these three are given the shared template here; the
     * other procedures are used as injected.
     */
    public void init() throws SQLException {
        template = new JdbcTemplate(dataSource);
        // With a native extractor, the connection handed to a ConnectionCallback is the driver's
        // own connection, which the Oracle descriptor and ARRAY constructors require.
        template.setNativeJdbcExtractor(new SimpleNativeJdbcExtractor());
        setCcyPairsTradeableProcedure.setJdbcTemplate(template);
        setCcyPairsOwnerProcedure.setJdbcTemplate(template);
        setCategoriesTradeableProcedure.setJdbcTemplate(template);
        // Descriptor lookup needs a live connection, so it runs inside a callback. Type names are
        // qualified with the configured schema owner.
        template.execute(new ConnectionCallback(){
            public Object doInConnection(Connection connection) throws SQLException, DataAccessException {
                floatArray=ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".FLOATARRAY",connection);
                varchar6Array=ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".VARCHAR6ARRAY",connection);
                varchar50Array=ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".VARCHAR50ARRAY",connection);
                return null;
            }
        });
    }
    
    /**
     * Shared by the time slot mapper and both config mappers. isCcy selects the single key column
     * each table has: currency rows read CCY, pair rows read CCYPAIR, and the other key stays
     * unset.
     */
    private TimeSlot mapRowToTimeSlot(ResultSet rs, boolean isCcy) throws SQLException {        
          TimeSlot result=new TimeSlot();
          result.setEndDays(rs.getString("ENDDAYS"));
          result.setEndTime(rs.getString("ENDTIME"));
          result.setEndTimeZone(rs.getString("ENDTIMEZONE"));
          result.setTimeSlotName(rs.getString("TIMESLOTNAME"));
          result.setCategory(rs.getString("CATEGORY"));
          if (isCcy) {
              result.setCcy(rs.getString("CCY"));
          } else {
              result.setCcyPair(rs.getString("CCYPAIR"));
          }
          return result;
    }
    
    // Default configuration rows are the non-temporary ones
    private String getTemporaryStateYN(){
        // For example, with workWithDefaults left false every read and write targets rows where
        // TEMPORARYYN is 'Y'.
        return workWithDefaults ? "N" : "Y";        
    }
    
    
    public StoredProcedure getActivateCcyLimitsConfigProcedure() {
        return activateCcyLimitsConfigProcedure;
    }

    public StoredProcedure getActivateCcyPairConfigProcedure() {
        return activateCcyPairConfigProcedure;
    }

    /**
     * Sends a fixed lock name as LOCKNAME. What is locked, and for how long, is decided by the
     * stored procedure.
     */
    public void lockInterestApiForCurrentTransaction(){
        lockInterestApiProcedure.execute(Collections.singletonMap("LOCKNAME","INTEREST_API_LOCK"));        
    }
    
    /**
     * queryForObject requires exactly one matching row. Zero or several rows raise a Spring data
     * access exception instead of returning null.
     */
    public InterestCcyLimitsConfig getCcyLimitsConfig(String ccy,String category, String timeSlotName) {
        JdbcTemplate template=new JdbcTemplate(dataSource);
        return (InterestCcyLimitsConfig) template.queryForObject(selectCcyLimitsConfig, new String[]{ccy,category,timeSlotName,getTemporaryStateYN()}, new CcyLimitsConfigRowMapper());
    }
    
    /**
     * Currency slots come first, then pair slots are appended to the same list. Each query uses
     * its own isCcy value so the right key column is read.
     */
    public TimeSlot[] getTimeSlots() {
        JdbcTemplate template=new JdbcTemplate(dataSource);
        List timeSlots=template.query(selectCcyLimitsTimeSlots, new String[]{getTemporaryStateYN()}, new TimeSlotRowMapper(true));
        timeSlots.addAll(template.query(selectCcyPairTimeSlots, new String[]{getTemporaryStateYN()}, new TimeSlotRowMapper(false)));
        return (TimeSlot[])timeSlots.toArray(new TimeSlot[0]);
    }
    
    /**
     * Two steps: the main row gives a config whose override arrays are all NaN, then the override
     * query patches those arrays in place.
     */
    public InterestCcyPairConfig getCcyPairConfig(String ccyPair, String category, String timeSlotName) {
        JdbcTemplate template=new JdbcTemplate(dataSource);
        InterestCcyPairConfig result= (InterestCcyPairConfig) template.queryForObject(selectCcyPairConfig, new String[]{ccyPair,category,timeSlotName, getTemporaryStateYN()}, new CcyPairConfigRowMapper());
        // The callback indexes the single result by pair, category and slot. Because it writes
        // into that object's arrays, the returned config already carries the overrides.
        OverridesCallbackSetter callback=new OverridesCallbackSetter(Collections.singletonList(result));
        template.query(selectRungAmountOverride, new String[]{ccyPair,category,timeSlotName, getTemporaryStateYN()}, callback);
        return result;
    }
    
    /**
     * Like getCcyTimeSlot but reads CCYPAIR. A missing or duplicated row raises an exception.
     */
    public TimeSlot getCcyPairTimeSlot(String ccyPair,String category, String timeSlotName) {
        JdbcTemplate template=new JdbcTemplate(dataSource);
        return (TimeSlot) template.queryForObject(selectCcyPairTimeSlot, new String[]{ccyPair,category,timeSlotName, getTemporaryStateYN()}, new TimeSlotRowMapper(false));
    }

    public TimeSlot getCcyTimeSlot(String ccy,String category, String timeSlotName) {
            JdbcTemplate template=new JdbcTemplate(dataSource);
            return (TimeSlot) template.queryForObject(selectCcyTimeSlot, new String[]{ccy,category,timeSlotName, getTemporaryStateYN()}, new TimeSlotRowMapper(true));
        }

    public StoredProcedure getWriteCcyLimitsConfigProcedure() {
        return writeCcyLimitsConfigProcedure;
    }

    public StoredProcedure getWriteCcyPairConfigProcedure() {
        return writeCcyPairConfigProcedure;
    }
    
    /**
     * Maps one row of the pair join. The override arrays are left as placeholders, and
     * OverridesCallbackSetter fills them later.
     */
    private final class CcyPairConfigRowMapper implements RowMapper {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            InterestCcyPairConfig result=new InterestCcyPairConfig();
            result.setTimeSlot(mapRowToTimeSlot(rs, false));
            result.setStepPips(rs.getDouble("STEPPIPS"));
            result.setMinSpread(rs.getDouble("MINSPREAD"));
            // Both arrays get MAXRUNGCOUNT slots. For example, a count of 5 gives five NaN slots,
            // and override rows with RUNG 1 to 5 fill indexes 0 to 4. Any rung without a row stays
            // NaN.
            double[] askOverrides = new double[rs.getInt("MAXRUNGCOUNT")], bidOverrides = new double[rs.getInt("MAXRUNGCOUNT")];
            Arrays.fill(askOverrides, Double.NaN);
            Arrays.fill(bidOverrides, Double.NaN);
            result.setAskRungAmountOverrides(askOverrides);
            result.setBidRungAmountOverrides(bidOverrides);
            result.setPhi(rs.getDouble("PHI"));
            result.setEpsilon(rs.getDouble("EPSILON"));
            result.setMaxAmount(rs.getDouble("MAXAMOUNT"));
            result.setMinAmount(rs.getDouble("MINAMOUNT"));
            result.setProtectionAmount(rs.getDouble("PROTECTIONAMOUNT"));
            result.setProtectionBandwidth(rs.getDouble("PROTECTIONBANDWIDTH"));
            result.setProtectionPips(rs.getDouble("PROTECTIONPIPS"));
            result.setBookName(rs.getString("BOOKNAME"));
            result.setOwnerUser(rs.getString("OWNER"));
            result.setBasisCcy(rs.getString("BASISCCY"));
            result.setRoundingAmount(rs.getDouble("ROUNDINGAMOUNT"));
            // Flags are compared case-sensitively with "Y", so any other value, lowercase "y"
            // included, reads as false. CcyPairCommonConfigMapper ignores case instead.
            result.setCategoryTradeable(rs.getString("TRADEABLEYN").equals("Y"));
            result.setUserOnline(rs.getString("OWNERONLINEYN").equals("Y"));
            result.setCcyPairTradeable(rs.getString("COMMONTRADEABLEYN").equals("Y"));
            result.setActive(rs.getString("ACTIVEYN").equals("Y"));
            result.setChangeId(rs.getLong("CHANGEID"));
            return result;
        }
    }

    /**
     * Maps one row of the currency join. CCY comes from the timeslot table through
     * mapRowToTimeSlot.
     */
    private final class CcyLimitsConfigRowMapper implements RowMapper {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            InterestCcyLimitsConfig result=new InterestCcyLimitsConfig();
            result.setTimeSlot(mapRowToTimeSlot(rs,true));
            result.setLowerBackstop(rs.getDouble("LOWERBACKSTOP"));
            result.setLowerThreshold(rs.getDouble("LOWERTHRESHOLD"));
            result.setUpperBackstop(rs.getDouble("UPPERBACKSTOP"));
            result.setUpperThreshold(rs.getDouble("UPPERTHRESHOLD"));
            result.setTradeable(rs.getString("TRADEABLEYN").equals("Y"));
            result.setActive(rs.getString("ACTIVEYN").equals("Y"));
            result.setChangeId(rs.getLong("CHANGEID"));
            return result;
        }
    }

    /**
     * Keys must match the parameter names of the common config write procedure. Booleans become
     * "Y" or "N", and the current TEMPORARYYN is attached.
     */
    private Map populateCcyPairCommonConfig2Map(final InterestCcyPairCommonConfig iCcyPairCommonConfig){
        final Map inMap=new HashMap();
        inMap.put("CCYPAIR", iCcyPairCommonConfig.getCcyPair());
        inMap.put("BASISCCY", iCcyPairCommonConfig.getBasisCcy());
        inMap.put("ROUNDINGAMOUNT", new Double(iCcyPairCommonConfig.getRoundingAmount()));
        inMap.put("OWNER", iCcyPairCommonConfig.getOwnerUser());
        inMap.put("COMMONTRADEABLEYN", iCcyPairCommonConfig.isTradeable()?"Y":"N");
        inMap.put("OWNERONLINEYN", iCcyPairCommonConfig.isUserOnline()?"Y":"N");
        inMap.put("TEMPORARYYN",getTemporaryStateYN());
        return inMap;
    }
    
    /**
     * Builds the limits write input from the config and its time slot. A config without a time
     * slot would fail when the end fields are read.
     */
    private Map populateCcyLimitsConfig2Map(final InterestCcyLimitsConfig iCcyLimitsConfig){
        final Map inMap=new HashMap();
        inMap.put("CCY",iCcyLimitsConfig.getCcy());
        inMap.put("CATEGORY",iCcyLimitsConfig.getCategoryName());
        inMap.put("TIMESLOTNAME",iCcyLimitsConfig.getTimeSlotName());
        inMap.put("ENDDAYS",iCcyLimitsConfig.getTimeSlot().getEndDays());
        inMap.put("ENDTIME",iCcyLimitsConfig.getTimeSlot().getEndTime());
        inMap.put("ENDTIMEZONE",iCcyLimitsConfig.getTimeSlot().getEndTimeZone());
        inMap.put("LOWERBACKSTOP",new Double(iCcyLimitsConfig.getLowerBackstop()));
        inMap.put("LOWERTHRESHOLD",new Double(iCcyLimitsConfig.getLowerThreshold()));
        inMap.put("UPPERBACKSTOP",new Double(iCcyLimitsConfig.getUpperBackstop()));
        inMap.put("UPPERTHRESHOLD",new Double(iCcyLimitsConfig.getUpperThreshold()));
        inMap.put("TEMPORARYYN",getTemporaryStateYN());
        return inMap;
    }

    /**
     * Uses the shared template and floatArray, so init must have run before a pair configuration
     * is written.
     */
    private Map populateCcyPairConfig2Map(final InterestCcyPairConfig ccyPairConfig){
        final Map inMap=new HashMap();
        inMap.put("CCYPAIR",ccyPairConfig.getCcyPair());
        inMap.put("CATEGORY",ccyPairConfig.getCategoryName());
        inMap.put("TIMESLOTNAME",ccyPairConfig.getTimeSlotName());
        inMap.put("ENDDAYS",ccyPairConfig.getTimeSlot().getEndDays());
        inMap.put("ENDTIME",ccyPairConfig.getTimeSlot().getEndTime());
        inMap.put("ENDTIMEZONE",ccyPairConfig.getTimeSlot().getEndTimeZone());
        inMap.put("STEPPIPS",new Double(ccyPairConfig.getStepPips()));
        inMap.put("MINSPREAD",new Double(ccyPairConfig.getMinSpread()));
        inMap.put("MAXRUNGCOUNT",new Integer(ccyPairConfig.getMaxRungCount()));
        inMap.put("PHI",new Double(ccyPairConfig.getPhi()));
        inMap.put("EPSILON",new Double(ccyPairConfig.getEpsilon()));
        inMap.put("MINAMOUNT",new Double(ccyPairConfig.getMinAmount()));
        inMap.put("MAXAMOUNT",new Double(ccyPairConfig.getMaxAmount()));
        inMap.put("PROTECTIONAMOUNT",new Double(ccyPairConfig.getProtectionAmount()));
        inMap.put("PROTECTIONBANDWIDTH",new Double(ccyPairConfig.getProtectionBandwidth()));
        inMap.put("PROTECTIONPIPS",new Double(ccyPairConfig.getProtectionPips()));
        inMap.put("BOOKNAME",ccyPairConfig.getBookName());
        
        
        // ARRAY objects are bound to a connection, so they are created inside a callback on the
        // native connection. The map is final so the anonymous class can fill it.
        template.execute(new ConnectionCallback(){
            public Object doInConnection(Connection connection) throws SQLException, DataAccessException {
                // Unset rungs travel as NaN in Java and are handed to the collection as null
                // elements via wrap.
                inMap.put("ASKOVERRIDE",new ARRAY(floatArray,connection,wrap(ccyPairConfig.getAskRungAmountOverrides())));
                inMap.put("BIDOVERRIDE",new ARRAY(floatArray,connection,wrap(ccyPairConfig.getBidRungAmountOverrides())));
                return null;
            }
        });
        inMap.put("TEMPORARYYN",getTemporaryStateYN());
        return inMap;
    }    

    // NaN marks a rung without override and is passed on as null
    private Double[] wrap(double[] overrides){
        Double[] wrapped=new Double[overrides.length];
        for (int i=0;i<overrides.length;i++){
            if (!Double.isNaN(overrides[i]))
                wrapped[i]=new Double(overrides[i]);
        }
        return wrapped;
    }
    
    public void setActivateCcyLimitsConfigProcedure(StoredProcedure activateCcyLimitsConfigProcedure) {
        this.activateCcyLimitsConfigProcedure = activateCcyLimitsConfigProcedure;
    }

    public void setActivateCcyPairConfigProcedure(StoredProcedure activateCcyPairConfigProcedure) {
        this.activateCcyPairConfigProcedure = activateCcyPairConfigProcedure;
    }

    public void setDataSource(CloseableDataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setWriteCcyLimitsConfigProcedure(StoredProcedure writeCcyLimitsConfigProcedure) {
        this.writeCcyLimitsConfigProcedure = writeCcyLimitsConfigProcedure;
    }

    public void setWriteCcyPairConfigProcedure(StoredProcedure writeCcyPairConfigProcedure) {
        this.writeCcyPairConfigProcedure = writeCcyPairConfigProcedure;
    }

    /**
     * Each write converts the config to a parameter map and runs the matching procedure. Failures
     * surface as Spring data access exceptions.
     */
    public void writeInterestCcyLimitsConfig(InterestCcyLimitsConfig config) {
        writeCcyLimitsConfigProcedure.execute(populateCcyLimitsConfig2Map(config));
    }

    public void writeInterestCcyPairConfig(InterestCcyPairConfig config) {
        writeCcyPairConfigProcedure.execute(populateCcyPairConfig2Map(config));        
    }

    public void writeInterestCcyPairCommonConfig(InterestCcyPairCommonConfig config) {
        writeCcyPairCommonConfigProcedure.execute(populateCcyPairCommonConfig2Map(config));                
    }

    /**
     * Reads the pair's common row for the current TEMPORARYYN. It must match exactly one row.
     */
    public InterestCcyPairCommonConfig getCcyPairCommonConfig(String ccyPair) {
        JdbcTemplate template=new JdbcTemplate(dataSource);
        return (InterestCcyPairCommonConfig) template.queryForObject(selectCcyPairCommonConfig, new String[]{ccyPair,getTemporaryStateYN()}, new CcyPairCommonConfigMapper());
    }

    public void setWriteCcyPairCommonConfigProcedure(StoredProcedure writeCcyPairCommonConfigProcedure) {
        this.writeCcyPairCommonConfigProcedure = writeCcyPairCommonConfigProcedure;
    }

    public StoredProcedure getWriteCcyPairCommonConfigProcedure() {
        return writeCcyPairCommonConfigProcedure;
    }

    /**
     * Flag comparison here ignores case, so "y" and "Y" both read as true.
     */
    private final class CcyPairCommonConfigMapper implements RowMapper {
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            InterestCcyPairCommonConfig result=new InterestCcyPairCommonConfig();
            result.setBasisCcy(rs.getString("BASISCCY"));
            result.setCcyPair(rs.getString("CCYPAIR"));
            result.setRoundingAmount(rs.getDouble("ROUNDINGAMOUNT"));
            result.setChangeId(rs.getLong("CHANGEID"));
            result.setOwnerUser(rs.getString("OWNER"));
            result.setUserOnline(rs.getString("OWNERONLINEYN").equalsIgnoreCase("Y"));
            result.setTradeable(rs.getString("COMMONTRADEABLEYN").equalsIgnoreCase("Y"));
            return result;
        }
    }

    /**
     * Returns every currency config for the current TEMPORARYYN. No rows give an empty array.
     */
    public InterestCcyLimitsConfig[] getCcyLimitsConfigs() {
        JdbcTemplate template=new JdbcTemplate(dataSource);        
        return (InterestCcyLimitsConfig[])template.query(selectCcyLimitsConfigs, new String[]{getTemporaryStateYN()}, new CcyLimitsConfigRowMapper()).toArray(new InterestCcyLimitsConfig[0]);
    }

    /**
     * The override query covers all pairs, and the callback routes each row to its config by key.
     * Override rows whose config was not returned are logged and skipped.
     */
    public InterestCcyPairConfig[] getCcyPairConfigs() {
        JdbcTemplate template=new JdbcTemplate(dataSource);
        List result=template.query(selectCcyPairConfigs, new String[]{getTemporaryStateYN()}, new CcyPairConfigRowMapper());
        OverridesCallbackSetter callback=new OverridesCallbackSetter(result);
        template.query(selectRungAmountOverrides, new String[]{getTemporaryStateYN()}, callback);
        return (InterestCcyPairConfig[]) result.toArray(new InterestCcyPairConfig[0]);
    }

    /**
     * isCcyPairTimeSlot decides which activation procedure runs and which key column is added.
     * Both branches send category, slot name and TEMPORARYYN.
     */
    public void setActiveTimeSlot(TimeSlot timeSlot){
        final Map inMap=new HashMap();
        inMap.put("CATEGORY",timeSlot.getCategory());
        inMap.put("TIMESLOTNAME",timeSlot.getTimeSlotName());
        inMap.put("TEMPORARYYN",getTemporaryStateYN());
        if (timeSlot.isCcyPairTimeSlot()){
            inMap.put("CCYPAIR",timeSlot.getCcyPair());
            activateCcyPairConfigProcedure.execute(inMap);
        }else{
            inMap.put("CCY",timeSlot.getCcy());
            activateCcyLimitsConfigProcedure.execute(inMap);            
        }        
    }    

    /**
     * Closes the data source. Later reads and writes through it are not expected to work.
     */
    public void closeRepository() {        
        dataSource.close();
    }

    /**
     * The procedure receives an empty parameter map.
     */
    public void setAllOwnersOffline() {
        setAllOwnersOfflineProcedure.execute(new HashMap());
    }

    /**
     * No TEMPORARYYN is sent, so which rows are removed is decided by the procedure.
     */
    public void deleteInterestCcyPairConfig(String ccyPair, String category, String timeSlotName){
        Map inMap=new HashMap();
        inMap.put("CCYPAIR", ccyPair);
        inMap.put("CATEGORY", category);
        inMap.put("TIMESLOTNAME", timeSlotName);
        deleteCcyPairConfigProcedure.execute(inMap);
    }

    /**
     * Sends the tradeable flag as "Y" or "N" for one pair and category, together with the current
     * TEMPORARYYN.
     */
    public void setCcyPairCategoryTradeable(final String ccyPair, final String category, final boolean tradeable) {
        final Map inMap=new HashMap();
        inMap.put("CCYPAIR", ccyPair);
        inMap.put("CATEGORY", category);
        inMap.put("TRADEABLEYN", tradeable?"Y":"N");
        inMap.put("TEMPORARYYN",getTemporaryStateYN());
        setCcyPairTradeabilityProcedure.execute(inMap);
    }

    public void setSetCcyPairTradeabilityProcedure(StoredProcedure setCcyPairTradeabilityProcedure) {
        this.setCcyPairTradeabilityProcedure = setCcyPairTradeabilityProcedure;
    }

    public StoredProcedure getSetCcyPairTradeabilityProcedure() {
        return setCcyPairTradeabilityProcedure;
    }

    public void setDeleteCcyPairConfigProcedure(StoredProcedure deleteCcyPairConfigProcedure) {
        this.deleteCcyPairConfigProcedure = deleteCcyPairConfigProcedure;
    }

    public StoredProcedure getDeleteCcyPairConfigProcedure() {
        return deleteCcyPairConfigProcedure;
    }

    /**
     * Returns every pair's common row for the current TEMPORARYYN as an array.
     */
    public InterestCcyPairCommonConfig[] getCcyPairCommonConfigs() {
        JdbcTemplate template=new JdbcTemplate(dataSource);
        List result=template.query(selectCcyPairCommonConfigs, new String[]{getTemporaryStateYN()}, new CcyPairCommonConfigMapper());
        return (InterestCcyPairCommonConfig[]) result.toArray(new InterestCcyPairCommonConfig[0]);
    }    
    
    /**
     * Like the pair delete, this carries only the key fields and no TEMPORARYYN.
     */
    public void deleteInterestCcyLimitsConfig(String ccy, String category, String timeSlotName) {
        Map inMap=new HashMap();
        inMap.put("CCY", ccy);
        inMap.put("CATEGORY", category);
        inMap.put("TIMESLOTNAME", timeSlotName);
        deleteCcyConfigProcedure.execute(inMap);
    }
    
    /**
     * Uses the getter rather than the field; both return the same injected procedure.
     */
    public void setCcyCategoryTradeable(String ccy, String category, boolean tradeable) {
        Map inMap=new HashMap();
        inMap.put("CCY", ccy);
        inMap.put("CATEGORY", category);
        inMap.put("TRADEABLEYN", tradeable?"Y":"N");
        inMap.put("TEMPORARYYN",getTemporaryStateYN());
        getSetCcyTradeabilityProcedure().execute(inMap);
    }

    /**
     * Passes only CCY. Unlike most writes here, the TEMPORARYYN flag is not sent.
     */
    public void deleteDefaultCcy(String ccy) {
        Map inMap=new HashMap();
        inMap.put("CCY", ccy);
        getDeleteDefaultCcyProcedure().execute(inMap);
    }

    /**
     * Passes only CCYPAIR, with no TEMPORARYYN.
     */
    public void deleteDefaultCcyPair(String ccyPair) {
        Map inMap=new HashMap();
        inMap.put("CCYPAIR", ccyPair);
        getDeleteDefaultCcyPairProcedure().execute(inMap);        
    }
    
    public void setSetCcyTradeabilityProcedure(StoredProcedure setCcyTradeabilityProcedure) {
        this.setCcyTradeabilityProcedure = setCcyTradeabilityProcedure;
    }

    public StoredProcedure getSetCcyTradeabilityProcedure() {
        return setCcyTradeabilityProcedure;
    }

     
    public void setSetAllOwnersOfflineProcedure(
            StoredProcedure setAllOwnersOfflineProcedure) {
        this.setAllOwnersOfflineProcedure = setAllOwnersOfflineProcedure;
    }

    public StoredProcedure getSetAllOwnersOfflineProcedure() {
        return setAllOwnersOfflineProcedure;
    }

    public void setDeleteCcyConfigProcedure(StoredProcedure deleteCcyConfigProcedure) {
        this.deleteCcyConfigProcedure = deleteCcyConfigProcedure;
    }

    public StoredProcedure getDeleteCcyConfigProcedure() {
        return deleteCcyConfigProcedure;
    }


    /**
     * Row callback that writes override values into configs already loaded by a mapper. It returns
     * nothing itself, so callers read the results from the configs they passed in.
     */
    private final class OverridesCallbackSetter implements RowCallbackHandler{
        /**
         * Keyed by the list of pair, category and slot name. List equality compares the three
         * elements in order.
         */
        Map ccyPairConfigs=new HashMap();
        
        public OverridesCallbackSetter(List ccyPairs){
            for (int i=0;i<ccyPairs.size();i++){
                InterestCcyPairConfig ccyPairConfig=(InterestCcyPairConfig) ccyPairs.get(i);
                // The key is the list of pair, category and time slot name, so two different
                // triples never share a key, even where their concatenations are equal.
                ccyPairConfigs.put(Arrays.asList(ccyPairConfig.getCcyPair(),ccyPairConfig.getCategoryName(),ccyPairConfig.getTimeSlotName()),ccyPairConfig);
            }            
        }
        
        /**
         * Looks up the config for the row's key. RUNG is 1-based, so RUNG 3 writes index 2. A RUNG
         * outside 1 to MAXRUNGCOUNT would fall outside the array.
         */
        public void processRow(ResultSet resultset) throws SQLException {
            String ccyPair=resultset.getString("CCYPAIR");
            String category=resultset.getString("CATEGORY");
            String timeSlotName=resultset.getString("TIMESLOTNAME");                
            InterestCcyPairConfig ccyPairConfig=(InterestCcyPairConfig)ccyPairConfigs.get(Arrays.asList(ccyPair,category,timeSlotName));
            // An override row whose key matches no loaded config is logged and dropped, not
            // treated as an error.
            if (ccyPairConfig==null){
                logger.error("Rung without appropriate config is in database : ccyPair="+ccyPair+", category="+category+", timeSlot="+timeSlotName);
            }else{
                String bidAsk=resultset.getString("BIDASK");
                int rung=resultset.getInt("RUNG");
                // "B" in either case selects the bid array. Every other BIDASK value is stored as
                // an ask override.
                if (bidAsk.equalsIgnoreCase("B")){
                    ccyPairConfig.getBidRungAmountOverrides()[rung-1]=resultset.getDouble("OVERRIDE");
                }else{
                    ccyPairConfig.getAskRungAmountOverrides()[rung-1]=resultset.getDouble("OVERRIDE");
                }
            }
        }
    }
    
    /**
     * Wraps mapRowToTimeSlot so the isCcy choice is fixed per query.
     */
    private final class TimeSlotRowMapper implements RowMapper {
        boolean isCcy;
        public TimeSlotRowMapper(boolean isCcy){
            this.isCcy=isCcy;
        }
        
        public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
            return mapRowToTimeSlot(rs, isCcy);
        }
        
    }

    /**
     * Created on first call and reused afterwards. It manages the same data source, so
     * JdbcTemplate calls on that source join the transactions it starts.
     */
    public PlatformTransactionManager getTransactionManager(){
        if (transactionManager==null){
            transactionManager=new DataSourceTransactionManager(dataSource);
        }
        return transactionManager;
    }

    public void setLockInterestApiProcedure(StoredProcedure lockInterestApiProcedure) {
        this.lockInterestApiProcedure = lockInterestApiProcedure;
    }

    public StoredProcedure getLockInterestApiProcedure() {
        return lockInterestApiProcedure;
    }

    /**
     * Switches later calls between default rows ("N") and temporary rows ("Y").
     */
    public void setWorkWithDefaults(boolean workWithDefaults) {
        this.workWithDefaults = workWithDefaults;
    }

    public void setDeleteDefaultCcyProcedure(StoredProcedure deleteDefaultCcyProcedure) {
        this.deleteDefaultCcyProcedure = deleteDefaultCcyProcedure;
    }

    public StoredProcedure getDeleteDefaultCcyProcedure() {
        return deleteDefaultCcyProcedure;
    }

    public void setDeleteDefaultCcyPairProcedure(StoredProcedure deleteDefaultCcyPairProcedure) {
        this.deleteDefaultCcyPairProcedure = deleteDefaultCcyPairProcedure;
    }

    public StoredProcedure getDeleteDefaultCcyPairProcedure() {
        return deleteDefaultCcyPairProcedure;
    }

    public void setSetCcyPairsOwnerProcedure(
            StoredProcedure setCcyPairsOwnerProcedure) {
        this.setCcyPairsOwnerProcedure = setCcyPairsOwnerProcedure;
    }

    public void setSetCcyPairsTradeableProcedure(
            StoredProcedure setCcyPairsTradeableProcedure) {
        this.setCcyPairsTradeableProcedure = setCcyPairsTradeableProcedure;
    }

    public void setSetCategoriesTradeableProcedure(
            StoredProcedure setCategoriesTradeableProcedure) {
        this.setCategoriesTradeableProcedure = setCategoriesTradeableProcedure;
    }
    
    /**
     * The pairs are bound as a VARCHAR6ARRAY collection on the native connection, and then the
     * procedure runs. The change ids it returns are copied into changeIDs, which the caller must
     * size.
     */
    public void setCcyPairsOwner(final String[] ccyPairs, final String owner, final long[] changeIDs){
        final Map inMap=new HashMap();
        template.execute(new ConnectionCallback(){
            public Object doInConnection(Connection conn) throws SQLException, DataAccessException {                
                inMap.put("CCYPAIRS",new ARRAY(varchar6Array,conn,ccyPairs));
                inMap.put("OWNER",owner);
                return null;
            }
        });
        // Runs outside the connection callback, after the input map has been filled.
        Map outMap=setCcyPairsOwnerProcedure.execute(inMap);
        processReturnedChangeIDs(changeIDs, outMap);
    }

    /**
     * Same flow as setCcyPairsOwner, with a "Y" or "N" tradeable flag in place of the owner.
     */
    public void setCcyPairsTradeable(final String[] ccyPairs, final boolean tradeable, final long[] changeIDs){
        final Map inMap=new HashMap();
        template.execute(new ConnectionCallback(){
            public Object doInConnection(Connection conn) throws SQLException, DataAccessException {                
                inMap.put("CCYPAIRS",new ARRAY(varchar6Array,conn,ccyPairs));
                inMap.put("TRADEABLEYN",tradeable?"Y":"N");
                return null;
            }
        });
        Map outMap=setCcyPairsTradeableProcedure.execute(inMap);
        processReturnedChangeIDs(changeIDs, outMap);
    }

    /**
     * Categories use the VARCHAR50ARRAY type, while pair lists use VARCHAR6ARRAY, so longer names
     * fit.
     */
    public void setCcyPairCategoriesTradeable(final String ccyPair, final String[] categories, final boolean tradeable, final long[] changeIDs){
        final Map inMap=new HashMap();
        template.execute(new ConnectionCallback(){
            public Object doInConnection(Connection conn) throws SQLException, DataAccessException {                
                inMap.put("CCYPAIR",ccyPair);
                inMap.put("CATEGORY",new ARRAY(varchar50Array,conn,categories));
                inMap.put("TRADEABLEYN",tradeable?"Y":"N");
                return null;
            }
        });
        Map outMap=setCategoriesTradeableProcedure.execute(inMap);
        processReturnedChangeIDs(changeIDs, outMap);
    }

    // Copies the change ids returned by the procedure into the caller's array
    protected void processReturnedChangeIDs(long[] changeIDs, Map outMap) {
        try {
            // CHANGEIDS must be an Oracle ARRAY in the output map. changeIDs needs at least as
            // many slots as values returned, or arraycopy throws. For example, 3 returned ids fill
            // changeIDs[0] to [2].
            long[] interestChangeIDs=((ARRAY)outMap.get("CHANGEIDS")).getLongArray();
            System.arraycopy(interestChangeIDs, 0, changeIDs, 0, interestChangeIDs.length);
        } catch (SQLException e) {
            // SQLException from reading the collection is rethrown unchecked, with the cause kept.
            throw new RuntimeException("Try to get Interest API changeIDs failed",e);
        }
    }

}
