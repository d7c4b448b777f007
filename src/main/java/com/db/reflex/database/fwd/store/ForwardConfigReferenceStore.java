/*
 * Saves a currency pair's forward reference rates, sending tenor dates and mid rates as Oracle
 * array parameters to a stored procedure. Each mid rate is computed from a point's bid and ask.
 * saveForwardReferenceRate builds the arrays before taking the connection lock. It prepares the
 * statement and array descriptors if the statement is null, then retries the attempt once on
 * SQLException. onReconnect clears the cached statement so the next save prepares again on the
 * current connection.
 */
package com.db.reflex.database.fwd.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.fwd.load.ForwardConfigReferenceLoad;
import com.db.reflex.messages.fwdmessages.ForwardPoint;
import com.db.reflex.messages.fwdmessages.NewForwardRate;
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

public class ForwardConfigReferenceStore extends ForwardConfigReferenceLoad
{
    protected static final String saveForwardReferenceRateString = 
        "{ call pkg_Forwards.SaveForwardReferenceRate(p_Result            =>?,\n" +
              "p_ccyPair           =>?,\n" +
              "p_TenorDates        =>?,\n" +
              "p_MidRates          =>?)}";
    
    protected OracleCallableStatement saveForwardReferenceRate;
    
    /**
     * Descriptors for the schema-owner-qualified VARCHAR50ARRAY and FLOATARRAY types, created in
     * prepareStatements alongside the statement and used for every ARRAY built in
     * saveRefRateAttempt.
     */
    protected ArrayDescriptor varchar50;
    protected ArrayDescriptor floatArray;
	
	public ForwardConfigReferenceStore(DBConnection connMan)
	throws DBConnectException
	{
		super(connMan);
	}
    
	public void onReconnect()
	throws DBConnectException
	{
        saveForwardReferenceRate = null;
		super.onReconnect();
	}
    
    /**
     * ref and its points array must be non-null; zero points sends two empty arrays to the
     * procedure.
     */
    public void saveForwardReferenceRate(String ccyPair, NewForwardRate ref)
    throws DBConnectException, DBWriteException
    {
        ForwardPoint[] points = ref.getPoints();
        int length = points.length;
        
        String[] tenorDates = new String[length];
        double[] mids = new double[length];
        
        // English month abbreviations and GMT keep the date text independent of the default locale
        // and time zone.
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        df.setTimeZone(TimeZone.getTimeZone("GMT"));
        
        for (int i = 0; i < length; i++)
        {
            Tenor t = points[i].getTenor();
		    tenorDates[i] = df.format(t.getDate());
			// The mid is the plain average, so a bid of 1.0 and an ask of 2.0 give 1.5. If either
			// side is NaN the sum is NaN, and the stored mid becomes 0.
			double mid = (points[i].getBid()+points[i].getAsk())/2d;
            mids[i] = (Double.isNaN(mid) ? 0 : mid);
		}
        
        synchronized(conn)
        {
            // A null statement, as after onReconnect, makes prepareStatements rebuild the
            // statement and both descriptors on the current connection.
            if (saveForwardReferenceRate == null) prepareStatements();
            try
            {
                saveRefRateAttempt(ccyPair, tenorDates, mids);
			}
			catch (SQLException e)
			{
				// The retry does not check the connection first; a second SQLException surfaces as
				// a DBWriteException wrapping the retry's exception.
				try
				{
                    saveRefRateAttempt(ccyPair, tenorDates, mids);
				}
				catch (SQLException retryEx) 
				{
					throw new DBWriteException(retryEx);
				}
			}
        }
    }
    
    private void saveRefRateAttempt(String ccyPair, String[] tenorDates, double[] midRates)
    throws DBConnectException, SQLException, DBWriteException
    {
        // Only positions 2 to 4 are bound per attempt; position 1 was registered as the out result
        // when the statement was prepared.
        saveForwardReferenceRate.setString(2, ccyPair);
		
        ARRAY tDatesA = new ARRAY(varchar50, conn.getConnection(), tenorDates);
		saveForwardReferenceRate.setArray(3, tDatesA);
        
        ARRAY midRatesA = new ARRAY(floatArray, conn.getConnection(), midRates);
        saveForwardReferenceRate.setArray(4, midRatesA);
        
		saveForwardReferenceRate.execute();
		
        // A non-null result is the procedure's message and becomes a DBWriteException, which the
        // caller's retry does not catch.
        String result = saveForwardReferenceRate.getString(1);
		if (result != null) throw new DBWriteException(result);
    }
    
    protected void prepareStatements()
    throws DBConnectException
    {
        try
		{
			Connection conn = this.conn.getConnection();
            saveForwardReferenceRate = (OracleCallableStatement)conn.prepareCall(saveForwardReferenceRateString);
			saveForwardReferenceRate.registerOutParameter(1, oracle.jdbc.OracleTypes.VARCHAR);
            varchar50 = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".VARCHAR50ARRAY", conn);
			floatArray = ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner()+".FLOATARRAY", conn);
		}
		catch (SQLException ex)
		{
			throw new DBConnectException(ex);
		}
    }
}
