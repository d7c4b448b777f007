/*
 * Saves a currency's reference curve rates by passing tenor names, formatted tenor dates and mid
 * rates as Oracle array parameters to a stored procedure. saveCurveReferenceRate builds the three
 * arrays outside the lock. Under the connection lock it prepares the statement and array
 * descriptors if needed, then calls the attempt, retrying once on SQLException. onReconnect drops
 * the cached statement so the next save prepares again on the new connection.
 */
package com.db.reflex.database.fwd.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.fwd.load.CurveReferenceLoad;
import com.db.reflex.messages.fwdmessages.CurvePoint;
import com.db.reflex.messages.fwdmessages.Tenor;
import com.db.reflex.reflexIIutils.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class CurveReferenceStore extends CurveReferenceLoad
{
	protected static final String saveCurveReferenceRateString = 
	"{ call pkg_Forwards.SaveCurveReferenceRate(p_Result            =>?,\n" +
	"p_ccy               =>?,\n" +
            "p_TenorNames        =>?,\n" +
            "p_TenorDates        =>?,\n" +
	"p_Rates          =>?)}";

	protected OracleCallableStatement 	saveCurveReferenceRate;

    /**
     * Descriptors for the schema-owner-qualified VARCHAR50ARRAY and FLOATARRAY types.
     * prepareStatements sets them together with the statement, and they are used to build every
     * ARRAY parameter.
     */
    protected ArrayDescriptor varchar50;
	protected ArrayDescriptor floatArray;
			
    public CurveReferenceStore(DBConnection conn)
    throws DBConnectException
    {
        super(conn);
    }
    
    public void onReconnect()
	throws DBConnectException
	{
		saveCurveReferenceRate = null;
		super.onReconnect();
	}
    
    public void saveCurveReferenceRate(String ccy, CurvePoint[] points)
	throws DBConnectException, DBWriteException
	{
		int length = points.length;
        String [] tenorNames = new String[length];
		String [] tenorDates = new String[length];
		double [] rates = new double[length];
        // Dates become text as two-digit day, English month abbreviation and four-digit year in
        // GMT, so the text does not depend on the default locale or time zone.
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
		for (int i = 0; i < length; i++)
		{ 
            Tenor t = points[i].getTenor();
            tenorNames[i] = t.getName();
			tenorDates[i] = df.format(t.getDate());
			double rate = points[i].getMid(); 
			// A NaN mid is stored as 0; for example mids of 1.5, NaN and 2.0 give rates 1.5, 0 and
			// 2.0. An empty points array yields three empty arrays, and a null one fails at
			// points.length.
			rates[i] = Double.isNaN(rate) ? 0 : rate;
		}
		synchronized(conn)
		{
			// This also recreates the descriptors, because prepareStatements sets all three fields
			// whenever the statement is null, as it is after onReconnect.
			if (saveCurveReferenceRate == null) prepareStatements();
			try
			{
                saveRefRateAttempt(ccy, tenorNames, tenorDates, rates);
			}
			catch (SQLException e)
			{
				// The retry runs without checking the connection, and a second SQLException is
				// thrown as a DBWriteException, unlike the DBConnectException used in
				// CurveConfigStoreImpl.
				try
				{
                    saveRefRateAttempt(ccy, tenorNames, tenorDates, rates);
				}
				catch (SQLException retryEx) 
				{
					throw new DBWriteException(retryEx);
				}
			}
		}
	}
	private void saveRefRateAttempt( String ccy, String [] tenorNames, String [] tenorDates, double [] rates)
        throws DBConnectException, SQLException, DBWriteException
    {
        saveCurveReferenceRate.setString(2, ccy);
		// The ARRAY objects are built on each attempt from the current connection, so the retry
		// gets fresh ones.
		ARRAY tNamesA = new ARRAY(varchar50, conn.getConnection(), tenorNames);
		saveCurveReferenceRate.setArray(3, tNamesA);
		ARRAY tDatesA = new ARRAY(varchar50, conn.getConnection(), tenorDates);
		saveCurveReferenceRate.setArray(4, tDatesA);
        ARRAY midRatesA = new ARRAY(floatArray, conn.getConnection(), rates);
        saveCurveReferenceRate.setArray(5, midRatesA);
		saveCurveReferenceRate.execute();
		// The result is out parameter 1 here because p_Result comes first in the call string; a
		// non-null value becomes the DBWriteException message.
		String result = saveCurveReferenceRate.getString(1);
		if (result != null) throw new DBWriteException(result);
	}
    protected void prepareStatements()
	throws DBConnectException
	{
		try
		{
			// This local Connection hides the DBConnection field of the same name for the rest of
			// the block.
			Connection conn = this.conn.getConnection();
            saveCurveReferenceRate = (OracleCallableStatement)conn.prepareCall(saveCurveReferenceRateString);
			saveCurveReferenceRate.registerOutParameter(1, oracle.jdbc.OracleTypes.VARCHAR);
            varchar50 = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".VARCHAR50ARRAY", conn);
			floatArray = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".FLOATARRAY", conn);
		}
		catch (SQLException ex)
		{
			throw new DBConnectException(ex);
		}
	}
}
