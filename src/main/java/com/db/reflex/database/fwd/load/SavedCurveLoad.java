/*
 * Loads and saves users' saved forward curves for a currency. Headers are read first with
 * loadCurveHeaders, then loadCurve fills one header's points by id. saveCurve flattens SavePoints
 * into parallel arrays and passes them as Oracle collections to a stored procedure, and
 * deleteCurve removes a curve by id through another procedure. The two callable statements and the
 * collection descriptors are prepared lazily and rebuilt on reconnect. They are shared instance
 * state, used only while holding the conn lock.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.load.DBBaseLoad;
import com.db.reflex.messages.fwdmessages.Tenor;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

import org.apache.log4j.Logger;

public class SavedCurveLoad extends DBBaseLoad
{
    private static final Logger log = Utils.getLogger(SavedCurveLoad.class);
    
    /**
     * Column positions in the header query's select list: id, ccy, username, saveDate, comments.
     */
    protected static final int ID = 1;
    protected static final int CCY = 2;
    protected static final int USERNAME = 3;
    protected static final int SAVEDATE = 4;
    protected static final int COMMENTS = 5;
    /**
     * Column positions in the point query. They reuse 1 to 5 because that query has its own
     * five-column select list.
     */
    protected static final int TENORDATE = 1;
    protected static final int TENORNAME = 2;
    protected static final int TENORDAYCOUNT = 3;
    protected static final int OVERRIDE = 4;
    protected static final int ADJUSTMENT = 5;
    
    /**
     * Distinct returns each id/ccy/username/saveDate/comments combination once, and the newest
     * save comes first.
     */
    protected static final String getSavedCurveTitlesString = 
        "Select distinct id, ccy, username, saveDate,comments\n" +
        "from FwdCurveSave where ccy=?\n" +
        "order by saveDate desc";
    
    /**
     * The date is returned as text in dd-mon-yyyy form so that df can parse it back into a Date.
     */
    protected static final String getSavedCurveDataString = 
        "Select to_char(tenorDate, 'dd-mon-yyyy') tenorDateS,\n"+
        "TenorName, tenorDayCount, override, adjustment\n"+
        "from FwdCurveSave where id=? ";
    
    /**
     * Parameter 1 is the out result string; parameters 2 to 10 are bound in saveCurve in the same
     * order as listed here.
     */
    protected static final String saveUserCurveString = 
        "{ call pkg_forwards.saveUserCurve(p_result         =>?,\n"+
        "p_ccy            =>?,\n"+
        "p_username       =>?,\n"+
        "p_saveDate       =>?,\n"+
        "p_comments       =>?,\n"+
        "p_tenorDates     =>?,\n"+
        "p_tenorNames     =>?,\n"+
        "p_tenorDayCounts =>?,\n"+
        "p_overrides      =>?,\n"+
        "p_adjustments    =>?)}";
    
    protected static final String deleteUserCurveString = 
        "{ call pkg_forwards.deleteUserCurve(p_result         =>?,\n"+
        "p_ID             =>?)}";
    
    /**
     * Null until prepareStatements runs. Shared across calls, so it is only bound and executed
     * inside synchronized(conn).
     */
    protected OracleCallableStatement saveUserCurve;
    protected OracleCallableStatement deleteUserCurve;
    
    /**
     * Descriptors for the schema-qualified collection types. Each ARRAY argument in saveCurve is
     * built from one of them.
     */
    protected ArrayDescriptor varchar50;
    protected ArrayDescriptor floatArray;
    
    /**
     * The Locale.UK month names and GMT zone must match what the database's to_char 'dd-mon-yyyy'
     * produces and what the save procedure expects. Changing either would shift dates by a day or
     * break parsing. SimpleDateFormat is not thread-safe, and this one instance is shared by
     * loadCurve and saveCurve, so each use holds its lock.
     */
    DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.UK);
    
    public SavedCurveLoad(DBConnection conn) throws DBConnectException
    {
        super(conn);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
    }
    
    /** Can't flush the Prepared Statements, so reconstruct them */
    public void onReconnect() throws DBConnectException
    {
        super.onReconnect();
        // Runs after super.onReconnect so the statements are prepared against whatever connection
        // the base class now holds.
        prepareStatements();
    }
    
    /** Returns the headers but not the actual points, for a particular currency.
     */
    public SavedCurve[] loadCurveHeaders(String ccy) throws DBConnectException, DBReadException, ParseException
    {
        
        ArrayList result = new ArrayList();
        try
        {
            // Rows are read from the inherited resultSet field after execute; the currency is the
            // only bind value.
            execute(getSavedCurveTitlesString, new String[]{ccy});
            ResultSet r = resultSet;
            while(r.next())
            {
                SavedCurve c = new SavedCurve();
                c.id = r.getLong(ID);
                // The currency comes from the argument rather than the CCY column, since the query
                // filters on it.
                c.ccy = ccy;
                c.username = r.getString(USERNAME);
                Timestamp ts = r.getTimestamp(SAVEDATE);
                c.savedDate = new Date(ts.getTime());
                c.comment = r.getString(COMMENTS);
                result.add(c);
            }
        }
        catch (SQLException ex)
        {
            throw new DBReadException(ex);
        }
        finally
        {
            // Closing in finally releases the result set even when a row fails to convert or the
            // query throws.
            close(resultSet);
        }
        
        // Returns an empty array, not null, when the currency has no saved curves.
        return (SavedCurve[])result.toArray(new SavedCurve[result.size()]);
    }
    
    /**
     * Fills and returns the same SavedCurve that was passed in, using only its id. Each row
     * becomes one SavePoint.
     */
    public SavedCurve loadCurve(SavedCurve c) throws DBConnectException, DBReadException, ParseException
    {
        try
        {
            // The id is converted to text because execute takes its bind values as a String array.
            execute(getSavedCurveDataString, new String[]{Long.toString(c.id)});
            ResultSet r = resultSet;
            ArrayList points = new ArrayList();
            while (r.next())
            {
                String tenorDateS = r.getString(TENORDATE);
                Date tenorDate;
                synchronized (df)
                {
                    tenorDate = df.parse(tenorDateS);
                }
                String tenorName = r.getString(TENORNAME);
                int tenorDayCount = r.getInt(TENORDAYCOUNT);
                double override = r.getDouble(OVERRIDE);
                Double overrideD = null;
                // getDouble returns 0.0 for a SQL NULL. For example, a NULL override gives 0.0
                // with wasNull true, so overrideD stays null and is not taken as a real 0.0.
                if (!r.wasNull())
                    overrideD = new Double(override);
                double adjustment = r.getDouble(ADJUSTMENT);
                Double adjustmentD = null;
                if (!r.wasNull())
                    adjustmentD = new Double(adjustment);
                
                Tenor t = new Tenor(tenorDate, tenorDayCount, tenorName);
                SavePoint p = new SavePoint(t, overrideD, adjustmentD);
                points.add(p);
            }
            // An id with no rows is reported as a read failure rather than returning a curve with
            // no points.
            if (points.size()==0)
                throw new DBReadException("Curve not found");
            c.points = (SavePoint[])points.toArray(new SavePoint[points.size()]);
            return c;
        }
        catch (SQLException ex)
        {
            throw new DBReadException(ex);
        }
        finally
        {
            close(resultSet);
        }
        
    }
    
    /**
     * Stamps the save with the current time and sends every point in one procedure call. An empty
     * points array sends empty collections.
     */
    public void saveCurve(String ccy, String username, 
            String comment, SavePoint[] points)
        throws DBConnectException, DBWriteException
    {
        int length = points.length;
        // Captured once so that a retry after reconnect sends the same save time.
        Date saveTime = new Date();
        String[] tenorDates=new String[length];
        String[] tenorNames=new String[length];
        float[] daycounts=new float[length];
        Double[] overrides=new Double[length];
        Double[] adjustments=new Double[length];
        // The arrays are built before taking the conn lock, so the lock only covers the database
        // work.
        for (int i=0;i<length;i++)
        {
            Tenor tenor = points[i].t;
            synchronized (df)
            {
                tenorDates[i] = df.format(tenor.getDate());
            }
            tenorNames[i] = tenor.getName();
            daycounts[i] = tenor.getDayCount();
            // A null or NaN override is sent as null. For example, Double.NaN becomes a SQL NULL,
            // which loadCurve then reads back as a null override.
            overrides[i] = points[i].override==null || points[i].override.isNaN()?null:points[i].override;
            adjustments[i] = points[i].adjustment; 
        }
        // Locking conn serialises use of the shared statement and connection with any other code
        // that locks the same object.
        synchronized(conn)
        {
            // Prepared on first use, or again after a reconnect that left the statement null.
            if (saveUserCurve==null)
            {
                prepareStatements();
            }
            try
            {
                saveUserCurve.setString(2,ccy);
                saveUserCurve.setString(3,username);
                saveUserCurve.setTimestamp(4,new Timestamp(saveTime.getTime()));
                saveUserCurve.setString(5,comment);
                // 6 to 10 are arrays of tenor info, basically as per construct of 
                // Tenors array.
                ARRAY dateA = new ARRAY(varchar50, conn.getConnection(),tenorDates);
                saveUserCurve.setArray(6,dateA);
                ARRAY nameA = new ARRAY(varchar50, conn.getConnection(),tenorNames);
                saveUserCurve.setArray(7,nameA);
                ARRAY dayCA = new ARRAY(floatArray, conn.getConnection(),daycounts);
                saveUserCurve.setArray(8,dayCA);
                ARRAY overridesA = new ARRAY(floatArray, conn.getConnection(),overrides);
                saveUserCurve.setArray(9,overridesA);
                ARRAY adjustmentsA = new ARRAY(floatArray, conn.getConnection(),adjustments);
                saveUserCurve.setArray(10,adjustmentsA);
                saveUserCurve.execute();
                // A null result means success; any other text is the procedure's error message,
                // and it is thrown unchanged.
                String result = saveUserCurve.getString(1);
                if (result!=null)
                    throw new DBWriteException(result);
                
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    // isConnected(true) is expected to re-establish the link. If it reports false,
                    // the first failure is thrown as a DBConnectException.
                    if (conn.isConnected(true))
                    {
                        saveUserCurve.setString(2,ccy);
                        saveUserCurve.setString(3,username);
                        saveUserCurve.setTimestamp(4,new Timestamp(saveTime.getTime()));
                        saveUserCurve.setString(5,comment);
                        // 6 to 10 are arrays of tenor info, basically as per construct of 
                        // Tenors array.
                        ARRAY dateA = new ARRAY(varchar50, conn.getConnection(),tenorDates);
                        saveUserCurve.setArray(6,dateA);
                        ARRAY nameA = new ARRAY(varchar50, conn.getConnection(),tenorNames);
                        saveUserCurve.setArray(7,nameA);
                        ARRAY dayCA = new ARRAY(floatArray, conn.getConnection(),daycounts);
                        saveUserCurve.setArray(8,dayCA);
                        ARRAY overridesA = new ARRAY(floatArray, conn.getConnection(),overrides);
                        saveUserCurve.setArray(9,overridesA);
                        ARRAY adjustmentsA = new ARRAY(floatArray, conn.getConnection(),adjustments);
                        saveUserCurve.setArray(10,adjustmentsA);
                        saveUserCurve.execute();
                        String result = saveUserCurve.getString(1);
                        if (result!=null)
                            throw new DBWriteException(result);
                    }
                    else
                    {
                        throw new DBConnectException(e);
                    }
                }
                catch (SQLException retryEx)
                {
                    // An SQLException on the retry becomes a DBWriteException, while a non-null
                    // result string still propagates as its own DBWriteException.
                    throw new DBWriteException(retryEx);
                }
            }
        }
        
    }
    
    /**
     * Only the curve's id is sent. The same single retry after reconnect follows the pattern used
     * in saveCurve.
     */
    public void deleteCurve(SavedCurve c) throws DBConnectException, DBWriteException
    {
        synchronized(conn)
        {
            if (deleteUserCurve==null)
            {
                prepareStatements();
            }
            try
            {
            deleteUserCurve.setLong(2,c.id);
            deleteUserCurve.execute();
            String result = deleteUserCurve.getString(1);
            if (result!=null)
                throw new DBWriteException(result);
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    // Retries once after a reconnect. If the connection is still down, the first
                    // failure is thrown as a DBConnectException.
                    if (conn.isConnected(true))
                    {
                        deleteUserCurve.setLong(2,c.id);
                        deleteUserCurve.execute();
                        String result = deleteUserCurve.getString(1);
                        if (result!=null)
                            throw new DBWriteException(result);
                    }
                    else
                    {
                        throw new DBConnectException(e);
                    }
                }
                catch (SQLException retryEx)
                {
                    throw new DBWriteException(retryEx);
                }
            }
        }
    }
    
    /**
     * Prepares both callable statements and both collection descriptors in one step, so after a
     * call none of them is left from an older connection. The local conn shadows the field.
     */
    protected void prepareStatements() throws DBConnectException
    {
        try
        {
            Connection conn = this.conn.getConnection();
            
            saveUserCurve = (OracleCallableStatement)conn.prepareCall(saveUserCurveString);
            saveUserCurve.registerOutParameter(1, OracleTypes.VARCHAR);
            deleteUserCurve = (OracleCallableStatement)conn.prepareCall(deleteUserCurveString);
            deleteUserCurve.registerOutParameter(1, OracleTypes.VARCHAR);
            
            // The collection type names are prefixed with the configured schema owner.
            varchar50 = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".VARCHAR50ARRAY",conn);
            floatArray = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".FLOATARRAY",conn);
        }
        catch (SQLException ex)
        {
            throw new DBConnectException(ex);
        }
    }
}
