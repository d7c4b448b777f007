/*
 * Writes ladder configuration to the database through the stored procedures of pkg_spotAdmin,
 * extending LadderConfigLoad and implementing LadderConfigStore. Each public write method locks on
 * this.conn and prepares all seven callable statements and four array descriptors if its own
 * statement is null. It then calls a private try method that binds the inputs, executes, and reads
 * out parameter 1 as an error text. After an SQLException it retries once if the connection
 * reports live. Saves send a temporary flag that is "Y" unless permanent is requested, and
 * commitLadderSave passes a permanent flag for a currency pair. onReconnect clears the statements
 * so the next call prepares them again.
 */
package com.db.reflex.database.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.LadderConfigLoad;
import com.db.reflex.messages.config.LadderAlert;
import com.db.reflex.messages.config.LadderGroup;
import com.db.reflex.messages.config.LadderRung;
import com.db.reflex.messages.config.SubLadder;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.ReflexContext;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.apache.log4j.Logger;

/**
 * One set of prepared statements per instance is shared by every write method, and each method
 * touches it only while holding the lock on this.conn.
 */
public class LadderConfigStoreImpl 
	extends LadderConfigLoad 
	implements LadderConfigStore
{
    private static final Logger log = Utils.getLogger(LadderConfigStoreImpl.class);
    
    /**
     * Named notation maps each placeholder to one JDBC index in order: 1 is the p_Result out
     * parameter, 2 is p_User and so on up to 23 for p_commit. For example, setString(4, ...) in
     * saveSubladder fills p_LadderName, and indexes 13 to 20 take the per-rung and per-alert
     * arrays.
     */
    protected static final String 
        saveLadderString =
			"{ call pkg_spotAdmin.SaveLadder(p_Result            =>?,\n" +
			"p_User\t             =>?,\n" +
        	"p_ccyPair           =>?,\n" +
        	"p_LadderName        =>?,\n" +
        	"p_LadderSubName     =>?,\n" +
        	"p_ActiveYN          =>?,\n" +
            "p_AlwaysTradeableYN =>?,\n" +
        	"p_SpreadAdjustment  =>?,\n" +
            "p_ManualTradeableYN =>?,\n" +
        	"p_EndDays           =>?,\n" +
        	"p_EndTime           =>?,\n" +
        	"p_EndTimeZone       =>?,\n" +
        	"p_EnabledYN         =>?,\n" +
        	"p_MaxTradingLimit   =>?,\n" +
        	"p_MinSpread         =>?,\n" +
        	"p_MaxSpread         =>?,\n" +
        	"p_Book              =>?,\n" +
        	"p_CoreRungYN        =>?,\n" +
            "p_AlertName         =>?,\n" +
            "p_AlertParam        =>?,\n" +
            "p_temporaryYN       =>?,\n" +
            "p_phi               =>?,\n" +
            "p_commit            =>?)}"
            ;
    
    /**
     * Seven placeholders; index 5 (p_DeleteAlerts) is always bound true by tryDeleteLadder, and
     * index 7 carries the temporary flag derived from permanent.
     */
    protected static final String 
        deleteLadderString =
			"{ call pkg_spotAdmin.DeleteLadder(p_Result            =>?,\n" +
			"p_CcyPair           =>?,\n" +
        	"p_LadderName        =>?,\n" +
        	"p_LadderSubName     =>?,\n" +
        	"p_DeleteAlerts      =>?,\n" +
        	"p_Commit            =>?,\n" +
        	"p_temporaryYN       =>?)}";
    
    /**
     * Three placeholders; unlike the save and delete calls, p_Permanent is bound here as a
     * boolean, not as a Y/N string.
     */
    protected static final String 
    	commitLadderSaveString =
    		"{ call pkg_spotAdmin.CommitLadderSave(p_Result            =>?,\n"+
    		"p_ccyPair           =>?,\n"+
    		"p_Permanent         =>?)}"; 
    
    /**
     * Takes one ladder and sub-ladder name per execution, so trySetActive runs it once for each
     * index of its name arrays.
     */
    protected static final String 
        setActiveString =
        	"{ call pkg_spotAdmin.SetActive(p_Result            =>?,\n" +
        	"p_CcyPair           =>?,\n" +
        	"p_LadderName        =>?,\n" +
        	"p_LadderSubName     =>?)}";
    
    /**
     * Same parameter shape as setActiveString, and driven the same way, one execution per name
     * pair.
     */
    protected static final String 
    	resetTemporaryString =
    		"{ call pkg_spotAdmin.ResetTemporary(p_Result            =>?,\n" +
			"p_CcyPair           =>?,\n" +
			"p_LadderName        =>?,\n" +
			"p_LadderSubName     =>?)}";
    
    /**
     * p_ladderNames takes a whole collection, so one execution covers every named ladder of the
     * pair.
     */
    protected static final String 
		setCcyPairLaddersTradeableString =
    		"{call  pkg_spotAdmin.SetCcyPairLaddersTradeable ( p_Result             =>?,\n" +
			" p_User               =>?,\n" +
			" p_ccyPair            =>?,\n" +
			" p_ladderNames        =>?,\n" +
			" p_ManualTradeableYN  =>?)}";

	/**
	 * Same shape as the tradeable call, except the last input is the numeric spread adjustment
	 * bound with setDouble.
	 */
	protected static final String 
		setCcyPairLaddersSpreadAdjustString = 
			"{call  pkg_spotAdmin.SetCcyPairLaddersSpreadAdjust ( p_Result          =>?,"+
            "  p_User            =>?,"+
			"  p_ccyPair         =>?,"+
			"  p_ladderNames     =>?,"+
			"  p_spreadAdjust    =>? )}";

    /**
     * Null until prepareStatements first runs, and set back to null together in onReconnect; any
     * one being null causes every statement to be prepared again.
     */
    protected OracleCallableStatement
    	saveLadder, 
    	deleteLadder,
    	setActive,
    	resetTemporary,
        commitLadderSave, 
		setCcyPairLaddersTradeable,
		setCcyPairLaddersSpreadAdjust
		;
    
    /**
     * Collection types used to pass Java arrays to the procedures; they are created with the
     * schema owner prefix in prepareStatements, so they stay null until a first write has prepared
     * statements.
     */
    protected ArrayDescriptor
    	varchar1, 
    	varchar50, 
    	varchar100, 
    	floatArray
    	;

    /**
     * Prepares nothing itself; the first write call does that. The context set here supplies the
     * application user that the save, tradeable and spread-adjust calls bind. The alert store
     * built here shares the same connection manager, and getLadderStore returns it.
     */
    public LadderConfigStoreImpl(DBConnection connMan, ReflexContext ctx) 
    	throws DBConnectException
    {
        super(connMan);
        setContext(ctx);
        this.alertLoader = new LadderAlertStore(connMan, ctx);
    }
    
    /**
     * Nulls all seven statements, so the lazy prepare check of whichever method runs next fires
     * after a reconnect.
     */
    public void onReconnect() 
    	throws DBConnectException
    {
        // The next call, or the retry of the call that reconnected, sees its statement null and
        // re-prepares every statement and array descriptor on the new connection.
        saveLadder = null;
        deleteLadder = null;
        setActive = null;
        resetTemporary = null;
        commitLadderSave = null;
        setCcyPairLaddersTradeable = null;
        setCcyPairLaddersSpreadAdjust = null;
        // The parent's reconnect handling runs last, once this class's handles are already
        // cleared.
        super.onReconnect();
    }


    /**
     * To save a ladder, the below functionality is performed.  i) saves the
     * subladder which replaces the target subladder onthe datastore if it exists.  ii) overwrites
     * any temporary subladder that was written or replaced.  For this reason, every group MUST have
     * at least one subladder
     *
     * @param ccyPair String
     * @param ladderGroup LadderGroup
     * @param ladder SubLadder
     * @param commit boolean
     */
    public void saveLadderC(String ccyPair, LadderGroup ladderGroup, SubLadder ladder, boolean commit)
	    throws DBConnectException,DBWriteException
	{
    	// Delegates with permanent false, so saveSubladder binds p_temporaryYN as "Y".
    	saveLadderC( ccyPair, ladderGroup, ladder, false, commit );
	}
    

    /**
     * Before taking the lock, this method checks the end time and flattens the rungs and non-null
     * alerts into parallel arrays. That way only binding and execution happen under the connection
     * lock. A missing or unparseable end time fails with DBWriteException before any database
     * work.
     */
    public void saveLadderC(String ccyPair, LadderGroup ladderGroup, SubLadder ladder, boolean permanent, boolean commit)
	    throws DBConnectException,DBWriteException
	{
        // A null or empty end time is rejected with a message naming the group and sub-ladder as
        // "group-subName".
        if(ladder.getEndTime() == null || ladder.getEndTime().equals("")) 
            throw new DBWriteException
        	(
        		"Cannot save null end time for ladder\n" +
        		"Please check ladder " + ladderGroup.getName() + "-" + ladder.getSubName() +
        		" AND CONTACT SUPPORT"
        	);
        
        // All six per-rung arrays share this length, so index i of each describes rung i; a ladder
        // with no rungs sends empty collections.
        int length = ladder.getRungCount();
        String[] rungEnabledYN = new String[length];
        double[] maxSize = new double[length];
        double[] minSpread = new double[length];
        double[] maxSpread = new double[length];
        String[] book = new String[length];
        String[] coreRung = new String[length];
        // The procedure takes flags as "Y"/"N" strings, so booleans are converted here and for
        // every rung below.
        String isActiveYN = ladder.isActive() ? "Y" : "N";
        String alwaysTradeableYN = ladder.isAlwaysTradeable() ? "Y" : "N";

        // The alert array may hold null slots; the two passes below skip them.
        LadderAlert[] alerts = ladder.getAlerts();

        Time time = null;
        if(ladder.getEndTime() != null && ladder.getEndTime().length() > 0) 
        {
        	Date d = null;
        	// parse endtime into date
        	try 
        	{
        	    // Parses "HH:mm" only. For example "17:30" gives 17*3,600,000 + 30*60,000 =
        	    // 63,000,000 ms after the epoch day start in GMT, and that value becomes the Time
        	    // sent as p_EndTime.
        	    DateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        	    // GMT keeps the parsed millis independent of the JVM default zone, and it matches
        	    // the GMT calendar passed to setTime when index 11 is bound.
        	    df.setTimeZone(TimeZone.getTimeZone("GMT"));
        	    d = df.parse(ladder.getEndTime());
        		
                time = new Time(d.getTime());
        	}
        	catch(ParseException ex)
        	{
            
        		// The parse cause is kept only in the log; the thrown DBWriteException carries
        		// just the message.
        		log.error("Parse exception", ex);
            		throw new DBWriteException
            			("Error parsing end time, Please contact support");
        	}
        }
        
        // Guards the binding step so the procedure is never called without an end time.
        if(time == null)
            throw new DBWriteException
        	(
        		"Cannot save null end time for ladder\n" +
        		"Please check ladder " + ladderGroup.getName() + "-" + ladder.getSubName() +
        		" AND CONTACT SUPPORT"
        	);

        // Copies each rung's fields into the parallel arrays by index, in rung order.
        for(int i=0; i<length; i++) 
        {
            LadderRung r = ladder.getRung(i);
            rungEnabledYN[i] = r.isEnabled() ? "Y" : "N";
            maxSize[i] = r.getMaxTradingLimit();
            maxSpread[i] = r.getMaxSpread();
            minSpread[i] = r.getMinSpread();
            book[i] = r.getBook();
            coreRung[i] = r.isCoreRung() ? "Y" : "N";
        }

        // The first pass counts non-null alerts so the two alert arrays are sized exactly. For
        // example, alerts [A, null, B] give a count of 2.
        int alertCount = 0;
        for(int i=0; i<alerts.length; i++) 
        {
            if (alerts[i] != null)
            {
                alertCount++;
            }
        }

        String[] alertTypes = new String[alertCount];
        String[] alertParams = new String[alertCount];

        // The counter is reused as the write index, so non-null alerts pack to the front in their
        // original order: [A, null, B] becomes types [A's class name, B's class name].
        alertCount = 0;
        for(int i=0; i<alerts.length; i++) 
        {
        	if (alerts[i] != null)
        	{
                alertTypes[alertCount] = alerts[i].getClassName();
                alertParams[alertCount] = alerts[i].getParam();
                alertCount++;                
            }
        }

        log.info("Saving ladder");

        // The lock covers the prepare check, the call and the retry, so no other method of this
        // instance can rebind the shared statements in between.
        synchronized(this.conn) 
        {
            // Null on first use or after onReconnect; prepareStatements then replaces all seven
            // statements, not just saveLadder.
            if(saveLadder == null)
                prepareStatements();
            try 
            {
                // A non-null p_Result makes saveSubladder throw DBWriteException, which is not
                // caught here, so procedure-reported errors are never retried; only SQLException
                // leads to the retry.
                saveSubladder
                (
                	ccyPair,
                	ladderGroup,
                	ladder,
                	isActiveYN,
                    alwaysTradeableYN,
                	time,
                	rungEnabledYN,
                	maxSize,
                	minSpread, 
                	maxSpread, 
                	book, 
                	coreRung, 
                	alertTypes, 
                	alertParams,
                	permanent,
            		commit
                );
            } 
            catch(SQLException e) 
            {
                // On SQLException the call is retried once, only if isConnected(true) reports a
                // live connection; if not, the first failure is thrown as DBConnectException.
                try 
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if(this.conn.isConnected(true)) 
                    {
                        // Prepares again if the field is null at this point, as it is after
                        // onReconnect has run.
                        if(saveLadder == null)
                            prepareStatements();
                        // retry
                        saveSubladder
                        (
                        	ccyPair, 
                        	ladderGroup, 
                        	ladder,
                        	isActiveYN,
                        	alwaysTradeableYN, 
                        	time,
                        	rungEnabledYN, 
                        	maxSize, 
                        	minSpread, 
                        	maxSpread, 
                        	book, 
                        	coreRung,
                        	alertTypes,
                        	alertParams,
                        	permanent,
                        	commit
                        );
                    }
                    else throw new DBConnectException(e);
                } 
                catch (SQLException retryEx) 
                {
                    // A failure of the retry surfaces to the caller wrapped as DBWriteException.
                    throw new DBWriteException(retryEx);
                }
            }
        }
        
        return;
    }
    
    /**
     * The caller must hold the connection lock and have prepared the statements. Every input index
     * from 2 to 23 is rebound on each call, because the same statement object is reused across
     * saves and earlier bindings would otherwise remain.
     */
    private void saveSubladder
    (
    	String ccyPair, 
    	LadderGroup ladderGroup, 
    	SubLadder ladder, 
    	String activeYN,
    	String alwaysTradeableYN,
    	Time time,
    	String[] rungEnabledYN, 
    	double[] maxSize, 
    	double[] minSpread, 
    	double[] maxSpread, 
    	String[] book, 
    	String[] coreRung, 
    	String[] alertTypes, 
    	String[] alertParams, 
    	boolean permanent,
    	boolean commit
    )
    	throws SQLException,DBConnectException,DBWriteException
    {
        long start = System.currentTimeMillis();
        // Requires the context set in the constructor; the user is taken from it at call time.
        saveLadder.setString(2, getContext().getApplicationUser());
        saveLadder.setString(3, ccyPair);
        saveLadder.setString(4, ladderGroup.getName());
        saveLadder.setString(5, ladder.getSubName());
        saveLadder.setString(6, activeYN);
        saveLadder.setString(7, alwaysTradeableYN);
        // Spread adjustment and manual-tradeable come from the group, not the sub-ladder, so every
        // sub-ladder save also writes these group-level values.
        saveLadder.setDouble(8, ladderGroup.getSpreadAdjust());
        saveLadder.setString(9, ladderGroup.isManualTradeable() ? "Y" : "N" );
        saveLadder.setString(10, ladder.getEndDays());
        // The GMT calendar matches the zone used when parsing, so the stored hour and minute equal
        // the text that was parsed.
        if(time != null) saveLadder.setTime
			(11, time, Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.ENGLISH));
        else saveLadder.setNull(11, Types.TIME);
        saveLadder.setString(12, ladder.getEndTimeZone());

        // Each ARRAY pairs a descriptor from prepareStatements with the current JDBC connection,
        // which is why descriptors are created again whenever statements are prepared.
        ARRAY rungEnabled = new ARRAY(varchar1, conn.getConnection(), rungEnabledYN);
        saveLadder.setArray(13, rungEnabled);

        // The three double arrays map onto the FLOATARRAY collection, in the same rung order as
        // the string arrays.
        Array maxSizeArray = new ARRAY(floatArray, conn.getConnection(), maxSize);
        saveLadder.setArray(14, maxSizeArray);
        Array minSpreadArray = new ARRAY(floatArray, conn.getConnection(), minSpread);
        saveLadder.setArray(15, minSpreadArray);
        Array maxSpreadArray = new ARRAY(floatArray, conn.getConnection(), maxSpread);
        saveLadder.setArray(16, maxSpreadArray);

        ARRAY rungBook = new ARRAY(varchar50, conn.getConnection(), book);
        saveLadder.setArray(17, rungBook);

        ARRAY coreRungAr = new ARRAY(varchar1, conn.getConnection(), coreRung);
        saveLadder.setArray(18, coreRungAr);

        // Alert class names use the 100-character collection, while alert parameters below and
        // rung books use the 50-character one.
        ARRAY alertTypeA = new ARRAY(varchar100, conn.getConnection(), alertTypes);
        saveLadder.setArray(19, alertTypeA);
        ARRAY alertParamA = new ARRAY(varchar50, conn.getConnection(), alertParams);
        saveLadder.setArray(20, alertParamA);

        // The flag is inverted: permanent true sends "N" for p_temporaryYN, and permanent false
        // sends "Y".
        saveLadder.setString(21, (permanent)?"N":"Y");
        saveLadder.setDouble(22, ladder.getPhi());
        // The commit flag is passed to the procedure as a boolean; this method issues no commit of
        // its own.
        saveLadder.setBoolean(23, commit);
        
        saveLadder.execute();

        // Out parameter 1 is registered as VARCHAR in prepareStatements; null means success, and
        // any text is the procedure's error message.
        String result = saveLadder.getString(1);
        if(result != null) throw new DBWriteException(result);
        if(log.isInfoEnabled())
            log.info("save [" + ccyPair + ", ladderGroup=" + ladderGroup.getName() +
            	", ladder=" + ladder.getSubName() + "] done in " + (System.currentTimeMillis() - start) +
            	" ms");        
    }

    /**
     * Calls CommitLadderSave for one currency pair, with the same lock, lazy prepare and single
     * retry used by saveLadderC.
     */
    public void commitLadderSave(String ccyPair, boolean permanent)
    	throws DBConnectException,DBWriteException
    {
        synchronized(this.conn) 
        {
            if(commitLadderSave == null)
                prepareStatements();
            try 
            {
                tryCommitLadderSave(ccyPair, permanent);
            } 
            catch(SQLException e) 
            {
                // connection error
                try 
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if(this.conn.isConnected(true)) 
                    {
                        if(commitLadderSave == null)
                            prepareStatements();
                        // retry
                        tryCommitLadderSave(ccyPair, permanent);
                    }
                    else throw new DBConnectException(e);
                } 
                catch(SQLException retryEx) 
                {
                    throw new DBWriteException(retryEx);
                }
            }
        }
    }
    
    /**
     * The caller holds the lock; a non-null result becomes DBWriteException, which passes the
     * caller's retry untouched.
     */
    private void 
    tryCommitLadderSave(String ccyPair, boolean permanent)
    	throws SQLException,DBWriteException
    {
        long start = System.currentTimeMillis();
        commitLadderSave.setString(2, ccyPair);
        commitLadderSave.setBoolean(3, permanent);

        commitLadderSave.execute();
        String result = commitLadderSave.getString(1);
        
        if(result != null) throw new DBWriteException(result);
        if(log.isInfoEnabled())
            log.info("commit for " + ccyPair + " save ladder done in " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * ladder is redundant as subladder names are uniquely generated for each ladder.
     * Still, it is provided here as a way to specify which ladder is to be deleted...
     * If ladder name is supplied, all subLadders are deleted. (used for deleting a whole group of ladders
     */
    public void deleteLadder(String ccyPair,  LadderGroup ladder, SubLadder subLadder)
    	throws DBConnectException,DBWriteException
    {
    	// Defaults to commit true and permanent false, so the delete is committed and flagged
    	// temporary "Y".
    	deleteLadder(ccyPair, ladder, subLadder, true, false);
    }
    
    public void deleteLadder(String ccyPair,  LadderGroup ladder, SubLadder subLadder, boolean commit)
    	throws DBConnectException,DBWriteException
    {
    	// Keeps permanent false, so index 7 is bound as "Y".
    	deleteLadder(ccyPair, ladder, subLadder, commit, false);
    }
    
    /**
     * Uses the same lock, lazy prepare and single retry on SQLException as the other writes;
     * DBWriteException from a non-null result is thrown without a retry.
     */
    public void deleteLadder
    (
    	String ccyPair, 
    	LadderGroup ladder, 
    	SubLadder subLadder, 
    	boolean commit,
    	boolean permanent
    )
    	throws DBConnectException,DBWriteException
    {
        synchronized(this.conn) 
        {
            if(deleteLadder == null)
                prepareStatements();
            try 
            {
                tryDeleteLadder(ccyPair, ladder, subLadder, commit, permanent);
            } catch(SQLException e) {
                // connection error
                try 
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if(this.conn.isConnected(true)) 
                    {
                        if(deleteLadder == null)
                            prepareStatements();
                        // retry
                        tryDeleteLadder(ccyPair, ladder, subLadder, commit, permanent);
                    }
                    else throw new DBConnectException(e);
                } 
                catch(SQLException retryEx) 
                {
                    throw new DBWriteException(retryEx);
                }
            }
        }
    }
    
    private void tryDeleteLadder
		(
			String ccyPair,  
			LadderGroup ladder, 
			SubLadder subLadder, 
			boolean commit,
			boolean permanent
		)
			throws SQLException,DBWriteException
	{
        deleteLadder.setString(2, ccyPair);
        // A null group or sub-ladder is sent as SQL NULL of type VARCHAR, and the procedure
        // decides what a null name selects.
        if(ladder != null) deleteLadder.setString(3, ladder.getName());
        else deleteLadder.setNull(3, Types.VARCHAR);
        if(subLadder != null) deleteLadder.setString(4, subLadder.getSubName());
        else deleteLadder.setNull(4, Types.VARCHAR);
        // Alert deletion is always requested, so no overload deletes a ladder while keeping its
        // alerts.
        deleteLadder.setBoolean(5, true); //alerts also!
        deleteLadder.setBoolean(6, commit); //commit 
        // Same inversion as in saves: permanent true gives "N" for the temporary flag.
        deleteLadder.setString(7, permanent?"N":"Y");

        deleteLadder.execute();
        String result = deleteLadder.getString(1);
        
        if(result != null) throw new DBWriteException(result);
	}

    
    
    /**
     * 
     * set active provides a quicker way of setting a subladder active/inactive without having to save the whole
     * ladder consequently disablinbg it... I know this is a duplication of the work done in the save method.
     */
    public void setActive
    (
    	String ccyPair, 
    	String[] ladderName, 
    	String[] subLadderName, 
    	boolean commit
    )
    	throws DBConnectException,DBWriteException
    {
        synchronized(this.conn) 
        {
            if(setActive == null)
                prepareStatements();
            try 
            {
                // The private method takes the ladder names before the currency pair, unlike this
                // public signature.
                trySetActive(ladderName, ccyPair, subLadderName);
            } 
            catch(SQLException e) 
            {
                // connection error
                try 
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if(this.conn.isConnected(true)) 
                    {
                        if(setActive == null)
                            prepareStatements();
                        // retry
                        trySetActive(ladderName, ccyPair, subLadderName);
                    }
                    else throw new DBConnectException(e);
                } 
                catch (SQLException retryEx) 
                {
                    throw new DBWriteException(retryEx);
                }
            }
        }
    }
    
    /**
     * Executes once per index, pairing ladderName[i] with subLadderName[i]. A shorter
     * subLadderName array throws ArrayIndexOutOfBoundsException, and extra entries in it are
     * ignored. Empty arrays make no calls. The first non-null result stops the loop, and pairs
     * already executed stay applied.
     */
    private void trySetActive(String[] ladderName, String ccyPair, String[] subLadderName)
    	throws SQLException,DBWriteException
    {
        long start = System.currentTimeMillis();
        for(int i=0; i<ladderName.length; i++) 
        {
            // All three inputs are rebound on each pass because the single statement is reused for
            // every pair.
            setActive.setString(2, ccyPair);
            setActive.setString(3, ladderName[i]);
            setActive.setString(4, subLadderName[i]);

            setActive.execute();
            String result = setActive.getString(1);
            if(result != null) throw new DBWriteException(result);
        }

        if(log.isInfoEnabled())
            log.info("set active ladder(s) for " + ccyPair + " done in " +
            	(System.currentTimeMillis() - start) + " ms");        
    }
    

    /**
     * Resets all temporary subladders...
     *
     */
    public void resetTemporary(String ccyPair, String[] ladderName, String[] subLadderName, boolean commit)
    	throws DBConnectException,DBWriteException
    {
        synchronized(this.conn) 
        {
            if(resetTemporary == null)
                prepareStatements();
            try 
            {
                // On the retry after an SQLException the whole loop starts again from index 0, so
                // pairs executed before the failure run a second time.
                tryResetTemporary(ladderName, ccyPair, subLadderName);
            } 
            catch(SQLException e) 
            {
                // connection error
                try 
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if(this.conn.isConnected(true)) 
                    {
                        if(resetTemporary == null)
                            prepareStatements();
                        // retry
                        tryResetTemporary(ladderName, ccyPair, subLadderName);
                    }
                    else throw new DBConnectException(e);
                } 
                catch (SQLException retryEx) 
                {
                    throw new DBWriteException(retryEx);
                }
            }
        }
    }
    
    /**
     * Mirrors trySetActive: one ResetTemporary call per name pair, stopping at the first error
     * text returned.
     */
    private void tryResetTemporary
		(
			String[] ladderName, 
			String ccyPair, 
			String[] subLadderName
		)
			throws SQLException,DBWriteException
	{
        long start = System.currentTimeMillis();
        for(int i=0; i<ladderName.length; i++) 
        {
            resetTemporary.setString(2, ccyPair);
            resetTemporary.setString(3, ladderName[i]);
            resetTemporary.setString(4, subLadderName[i]);
            
            resetTemporary.execute();
            String result = resetTemporary.getString(1);
            if(result != null) throw new DBWriteException(result);
        }

        if(log.isInfoEnabled())
            log.info("reset temporary " + ccyPair + " ladder setup done in " +
            	(System.currentTimeMillis() - start));                		
	}
    
    
    /**
     * Unlike setActive, this sends all ladder names in one procedure call, so there is a single
     * execution and a single result for the whole set.
     */
    public void setCcyPairLaddersTradeable(String ccyPair, String[] ladderNames, boolean tradeable)
    	throws DBConnectException,DBWriteException
    {
        synchronized(this.conn) 
        {
            if(setCcyPairLaddersTradeable == null)
                prepareStatements();
            try 
            {
            	trySetCcyPairLaddersTradeable(ccyPair, ladderNames, tradeable);
            } 
            catch(SQLException e) 
            {
                // connection error
                try 
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if(this.conn.isConnected(true)) 
                    {
                        if(setCcyPairLaddersTradeable == null)
                            prepareStatements();
                        // retry
                    	trySetCcyPairLaddersTradeable(ccyPair, ladderNames, tradeable);
                    }
                    else throw new DBConnectException(e);
                } 
                catch (SQLException retryEx) 
                {
                    throw new DBWriteException(retryEx);
                }
            }
        }    	
    }

    private void trySetCcyPairLaddersTradeable(String ccyPair, String[] ladderNames, boolean tradeable)
    	throws DBWriteException,DBConnectException,SQLException
    {
        long start = System.currentTimeMillis();
        // The names go as one VARCHAR50ARRAY collection built on the current connection, using the
        // descriptor from prepareStatements.
        ARRAY ladderNamesA = new ARRAY(varchar50, conn.getConnection(), ladderNames);

        setCcyPairLaddersTradeable.setString(2, getContext().getApplicationUser());
        setCcyPairLaddersTradeable.setString(3, ccyPair);
        setCcyPairLaddersTradeable.setArray(4, ladderNamesA);
        // Converts the boolean to the "Y"/"N" string the procedure takes.
        setCcyPairLaddersTradeable.setString(5, tradeable ? "Y" : "N" );
        setCcyPairLaddersTradeable.execute();
        
        String result = setCcyPairLaddersTradeable.getString(1);
        if(result != null) throw new DBWriteException(result);
        
        if(log.isInfoEnabled())
        { 
        	// Built only when info logging is on; each name is followed by ", ", so ["A", "B"]
        	// produces "A, B, " inside the parentheses of the log line.
        	String ladderString = "";
        	for(int i=0; i<ladderNames.length; ++i) 
        		ladderString = ladderString + ladderNames[i] + ", ";
        	
            log.info
            (
            	"SetCcyPairLaddersTradeable for " + ccyPair + " for ladders (" + ladderString +
            		") call done in " + (System.currentTimeMillis() - start) + " ms"
            );
        }
    }
    
    
    /**
     * Same lock, prepare and retry pattern as setCcyPairLaddersTradeable, sending one spread
     * adjustment for every named ladder in one call.
     */
    public void setCcyPairLaddersSpreadAdjust(String ccyPair, String[] ladderNames, double spreadAdjust)
		throws DBConnectException,DBWriteException
	{
	    synchronized(this.conn) 
	    {
	        if(setCcyPairLaddersSpreadAdjust == null)
	            prepareStatements();
	        try 
	        {
	        	trySetCcyPairLaddersSpreadAdjust(ccyPair, ladderNames, spreadAdjust);
	        } 
	        catch(SQLException e) 
	        {
	            // connection error
	            try 
	            {
	                log.warn("SQLException.  Reconnecting.", e);
	                if(this.conn.isConnected(true)) 
	                {
	                    if(setCcyPairLaddersSpreadAdjust == null)
	                        prepareStatements();
	                    // retry
	                	trySetCcyPairLaddersSpreadAdjust(ccyPair, ladderNames, spreadAdjust);
	                }
	                else throw new DBConnectException(e);
	            } 
	            catch (SQLException retryEx) 
	            {
	                throw new DBWriteException(retryEx);
	            }
	        }
	    }    	
	}

	/**
	 * The caller holds the lock; the user comes from the context, and the names are sent as a
	 * single collection.
	 */
	private void trySetCcyPairLaddersSpreadAdjust(String ccyPair, String[] ladderNames, double spreadAdjust)
	    throws DBWriteException,DBConnectException,SQLException
	{
	    long start = System.currentTimeMillis();
        ARRAY ladderNamesA = new ARRAY(varchar50, conn.getConnection(), ladderNames);

        setCcyPairLaddersSpreadAdjust.setString(2, getContext().getApplicationUser());
	    setCcyPairLaddersSpreadAdjust.setString(3, ccyPair);
	    setCcyPairLaddersSpreadAdjust.setArray(4, ladderNamesA);
	    // The same adjustment value applies to every name in the array.
	    setCcyPairLaddersSpreadAdjust.setDouble(5, spreadAdjust);
	    setCcyPairLaddersSpreadAdjust.execute();
	    
	    String result = setCcyPairLaddersSpreadAdjust.getString(1);
	    if(result != null) throw new DBWriteException(result);

        if(log.isInfoEnabled())
        { 
        	String ladderString = "";
        	for(int i=0; i<ladderNames.length; ++i) 
        		ladderString = ladderString + ladderNames[i] + ", ";
        	
            log.info
            (
            	"SetCcyPairLaddersSpreadAdjust for " + ccyPair + " for ladders (" + ladderString +
            		") call done in " + (System.currentTimeMillis() - start) + " ms"
            );
        }
	}

    
    /**
     * Prepares all seven calls at once, so any one null check above re-prepares them all and
     * replaces the existing handles. Each check runs under the connection lock, so no other call
     * is binding the old handles meanwhile.
     */
    protected void prepareStatements()
    	throws DBConnectException
    {
        try 
        {
            long start = System.currentTimeMillis();
            // This local JDBC connection shadows the connection-manager field this.conn, which is
            // used for locking and reconnect checks elsewhere.
            Connection conn = this.conn.getConnection();
            
            // The cast relies on the driver returning its own callable statement type, which the
            // class fields require.
            saveLadder = (OracleCallableStatement) conn.prepareCall
            	(LadderConfigStoreImpl.saveLadderString);
            // The out parameter is registered once here; the try methods only bind inputs, relying
            // on this registration when they read index 1.
            saveLadder.registerOutParameter(1, Types.VARCHAR);
            
            deleteLadder = (OracleCallableStatement) conn.prepareCall
            	(LadderConfigStoreImpl.deleteLadderString);
            deleteLadder.registerOutParameter(1, Types.VARCHAR);

            setActive = (OracleCallableStatement) conn.prepareCall
        		(LadderConfigStoreImpl.setActiveString);            
            setActive.registerOutParameter(1, Types.VARCHAR);

            resetTemporary = (OracleCallableStatement) conn.prepareCall
    			(LadderConfigStoreImpl.resetTemporaryString);            
            resetTemporary.registerOutParameter(1, Types.VARCHAR);

            commitLadderSave = (OracleCallableStatement) conn.prepareCall
			(LadderConfigStoreImpl.commitLadderSaveString);            
            commitLadderSave.registerOutParameter(1, Types.VARCHAR);

			setCcyPairLaddersTradeable = (OracleCallableStatement) conn.prepareCall
				(LadderConfigStoreImpl.setCcyPairLaddersTradeableString);            
			setCcyPairLaddersTradeable.registerOutParameter(1, Types.VARCHAR);

			setCcyPairLaddersSpreadAdjust = (OracleCallableStatement) conn.prepareCall
				(LadderConfigStoreImpl.setCcyPairLaddersSpreadAdjustString);            
			setCcyPairLaddersSpreadAdjust.registerOutParameter(1, Types.VARCHAR);
            
            // Collection type names are qualified with the configured schema owner, for example
            // owner + ".VARCHAR50ARRAY".
            String schemaOwner   = Configuration.getSchemaOwner();
            varchar1   = ArrayDescriptor.createDescriptor
            	(schemaOwner + ".VARCHAR1ARRAY", conn);
            varchar50   = ArrayDescriptor.createDescriptor
                (schemaOwner + ".VARCHAR50ARRAY", conn);
            varchar100   = ArrayDescriptor.createDescriptor
                (schemaOwner + ".VARCHAR100ARRAY", conn);
            floatArray   = ArrayDescriptor.createDescriptor
                (schemaOwner + ".FLOATARRAY", conn);
            log.info("database statements prepared in " +
            	(System.currentTimeMillis() - start) + " ms");
        } catch(SQLException ex) {
            // A prepare failure surfaces as DBConnectException, including when it happens inside a
            // retry path, rather than as DBWriteException.
            throw new DBConnectException(ex);
        }
    }
    
    
    /**
     * The cast holds as long as alertLoader still refers to the LadderAlertStore assigned in the
     * constructor.
     */
    public LadderAlertStore getLadderStore()
    {
    	return (LadderAlertStore)alertLoader;
    }
}
