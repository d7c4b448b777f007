/*
 * Writes a currency's curve configuration points in one stored-procedure call. Each ConfigPoint's
 * tenor, enabled flag, limit and spread are flattened into parallel arrays and passed as Oracle
 * collections. The callable statement and its three collection descriptors are prepared lazily
 * under the conn lock and discarded on reconnect. A non-null out result from the procedure is
 * treated as a write failure.
 */
package com.db.reflex.database.fwd.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.fwd.load.CurveConfigPointLoad;
import com.db.reflex.messages.fwdmessages.ConfigPoint;
import com.db.reflex.messages.fwdmessages.Tenor;
import com.db.reflex.reflexIIutils.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import oracle.jdbc.OracleCallableStatement;
import oracle.jdbc.OracleTypes;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

/** Gives access to the saving parts of CurveConfigPoint data.
 */
public class CurveConfigPointStore extends CurveConfigPointLoad
{

    /**
     * Parameter 1 is the out result; parameters 2 to 8 are bound in saveCurveConfigPoints in this
     * order.
     */
    protected static final String saveCurveConfigPointsString =
            "{ call pkg_Forwards.SaveCurveConfigPoints(p_Result            =>?,\n" +
            "p_ccy               =>?,\n" +
            "p_TenorDates        =>?,\n" +
            "p_TenorNames        =>?,\n" +
            "p_TenorDayCounts    =>?,\n" +
            "p_EnabledYNs        =>?,\n" +
            "p_TradeLimits       =>?,\n" +
            "p_Spreads           =>?)}";
    protected OracleCallableStatement saveCurveConfigPoints;
    
    /**
     * Built together with the statement in prepareStatements; they are used only to create ARRAY
     * arguments.
     */
    protected ArrayDescriptor varchar1;
    protected ArrayDescriptor varchar50;
    protected ArrayDescriptor floatArray;
    
    /**
     * Creates a new instance of CurveConfigPointStore
     */
    public CurveConfigPointStore(DBConnection connMan) throws DBConnectException
    {
        super(connMan);
    }
    
    public void onReconnect() throws DBConnectException
    {
        // Clearing the statement makes the next save run prepareStatements again against the
        // current connection.
        saveCurveConfigPoints = null;
        super.onReconnect();
    }

    public void saveCurveConfigPoints(String ccy, ConfigPoint[] points) throws DBConnectException, DBWriteException
    {
        int length = points.length;
        String[] tenorDates=new String[length];
        String[] tenorNames=new String[length];
        int[] dayCounts=new int[length];
        String[] enabled=new String[length];
        double[] limits=new double[length];
        double[] spreads=new double[length];
        // A fresh formatter for each call avoids sharing SimpleDateFormat across threads. GMT
        // keeps the formatted day from shifting with the local time zone.
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        for (int i=0;i<length;i++)
        {
            Tenor t = points[i].getTenor();
            tenorDates[i] = df.format(t.getDate());
            tenorNames[i] = t.getName();
            dayCounts[i] = t.getDayCount();
            // The flag is sent as a single character, Y or N, to fit the VARCHAR1ARRAY collection.
            enabled[i] = points[i].isEnabled()?"Y":"N";
            limits[i] = points[i].getLimit();
            spreads[i] = points[i].getSpread();
        }
        // Serialises use of the shared statement with other code locking the same connection
        // object.
        synchronized(conn)
        {
            if (saveCurveConfigPoints==null)
            {
                prepareStatements();
            }
            try
            {
                // Binding starts at 2 because parameter 1 is the registered out result.
                saveCurveConfigPoints.setString(2,ccy);
                ARRAY tDatesA = new ARRAY(varchar50, conn.getConnection(), tenorDates);
                saveCurveConfigPoints.setArray(3, tDatesA);
                ARRAY tNamesA = new ARRAY(varchar50, conn.getConnection(), tenorNames);
                saveCurveConfigPoints.setArray(4, tNamesA);
                ARRAY daysA = new ARRAY(floatArray, conn.getConnection(), dayCounts);
                saveCurveConfigPoints.setArray(5, daysA);
                ARRAY enabledA = new ARRAY(varchar1, conn.getConnection(), enabled);
                saveCurveConfigPoints.setArray(6, enabledA);
                ARRAY limitsA = new ARRAY(floatArray, conn.getConnection(), limits);
                saveCurveConfigPoints.setArray(7, limitsA);
                ARRAY spreadA = new ARRAY(floatArray, conn.getConnection(), spreads);
                saveCurveConfigPoints.setArray(8, spreadA);
                saveCurveConfigPoints.execute();
                // A null result means success; otherwise the procedure's message is thrown as a
                // DBWriteException.
                String result = saveCurveConfigPoints.getString(1);
                if (result!=null)
                    throw new DBWriteException(result);
            }
            catch (SQLException e)
            {
                // Retry once before giving up
                try
                {
                    // The retry reuses the same statement and connection without checking the
                    // link. A second SQLException is wrapped as a DBWriteException.
                    saveCurveConfigPoints.setString(2,ccy);
                    ARRAY tDatesA = new ARRAY(varchar50, conn.getConnection(), tenorDates);
                    saveCurveConfigPoints.setArray(3, tDatesA);
                    ARRAY tNamesA = new ARRAY(varchar50, conn.getConnection(), tenorNames);
                    saveCurveConfigPoints.setArray(4, tNamesA);
                    ARRAY daysA = new ARRAY(floatArray, conn.getConnection(), dayCounts);
                    saveCurveConfigPoints.setArray(5, daysA);
                    ARRAY enabledA = new ARRAY(varchar1, conn.getConnection(), enabled);
                    saveCurveConfigPoints.setArray(6, enabledA);
                    ARRAY limitsA = new ARRAY(floatArray, conn.getConnection(), limits);
                    saveCurveConfigPoints.setArray(7, limitsA);
                    ARRAY spreadA = new ARRAY(floatArray, conn.getConnection(), spreads);
                    saveCurveConfigPoints.setArray(8, spreadA);
                    saveCurveConfigPoints.execute();
                    String result = saveCurveConfigPoints.getString(1);
                    if (result!=null)
                        throw new DBWriteException(result);
                }
                catch (SQLException retryEx)
                {
                    throw new DBWriteException(retryEx);
                }
            }
        }
    }
    
    /**
     * Replaces the statement and all three descriptors, all tied to the connection returned at
     * this moment. Any SQLException is reported as a connect failure.
     */
    protected void prepareStatements() throws DBConnectException
    {

        try
        {
            Connection conn = this.conn.getConnection();
            saveCurveConfigPoints = (OracleCallableStatement)conn.prepareCall(saveCurveConfigPointsString);
            saveCurveConfigPoints.registerOutParameter(1, OracleTypes.VARCHAR);
            varchar1 = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".VARCHAR1ARRAY",conn);
            varchar50 = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".VARCHAR50ARRAY",conn);
            floatArray = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".FLOATARRAY",conn);
        }
        catch (SQLException ex)
        {
            throw new DBConnectException(ex);
        }
    }
}
