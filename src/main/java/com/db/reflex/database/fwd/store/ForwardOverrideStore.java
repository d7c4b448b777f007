/*
 * Saves all tenor overrides for one currency pair in a single call to
 * pkg_Forwards.SaveForwardOverrides, passing them as parallel Oracle collection arrays.
 * saveForwardOverrides first converts the ForwardOverride array into five equal-length arrays,
 * without holding the lock. It then takes the connection's monitor, prepares the statement and
 * array descriptors if the statement is null, and runs saveAttempt, retrying once on SQLException.
 * onReconnect sets the statement to null, so the next save rebuilds both the statement and the
 * descriptors.
 */
package com.db.reflex.database.fwd.store;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.database.fwd.load.ForwardOverrideLoad;
import com.db.reflex.messages.fwdmessages.ForwardOverride;
import com.db.reflex.messages.fwdmessages.Tenor;
import com.db.reflex.reflexIIutils.Configuration;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import oracle.jdbc.OracleCallableStatement;
import oracle.sql.ARRAY;
import oracle.sql.ArrayDescriptor;

public class ForwardOverrideStore extends ForwardOverrideLoad
{
    /**
     * Unlike the setter procedures, p_Result comes first here, so the out parameter is index 1 and
     * the inputs are indexes 2 to 7.
     */
    protected final static String saveForwardOverridesString =
        "{ call pkg_Forwards.SaveForwardOverrides(p_Result        =>?,\n" +
        "p_CcyPair       =>?,\n" +
        "p_TenorDates    =>?,\n" +
        "p_TenorNames    =>?,\n" +
        "p_Limits        =>?,\n" +
        "p_Spreads        =>?,\n" +
        "p_Tradeable     =>?)}";

    protected OracleCallableStatement saveOverrides;

    /**
     * Built together with the statement in prepareStatements, named by schema owner plus type
     * name; varchar50 describes both the tenor dates and the tenor names.
     */
    protected ArrayDescriptor varchar50;
    protected ArrayDescriptor floatArray;
    protected ArrayDescriptor varchar1;

    public ForwardOverrideStore(DBConnection conn) throws DBConnectException
    {
        super(conn);
    }


    /**
     * Only the statement is cleared; because saveForwardOverrides calls prepareStatements whenever
     * it is null, the three descriptors are rebuilt on the new connection as well.
     */
    public void onReconnect() throws DBConnectException
    {
        saveOverrides = null;

        super.onReconnect();
    }


    public void saveForwardOverrides(String ccyPair, ForwardOverride[] overrides)
        throws DBConnectException, DBWriteException
    {
        // A null array throws NullPointerException here; an empty array sends zero-length
        // collections to the procedure.
        int length = overrides.length;

        String []  tenorNames     = new String  [length];
        String []  tenorDates     = new String  [length];
        Double [] limitVals       = new Double  [length];
        Double [] spreadVals       = new Double [length];
        String []  tradeableVals  = new String  [length];

        // Dates are sent as text, with a two-digit day, an English abbreviated month and a
        // four-digit year, formatted in GMT so the day doesn't depend on the server's default
        // zone.
        DateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH );
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        for (int i = 0; i < length; i++)
        {
            Tenor t      = overrides[i].getTenor();
            tenorNames[i] = t.getName();
            tenorDates[i] = df.format(t.getDate());

            limitVals[i] = overrides[i].getLimit();
            spreadVals[i] = overrides[i].getSpread();

            // A null tradeable is kept as null in the collection, not turned into "N", so the
            // procedure receives no flag for that tenor.
            String overrideChar = null;
            if (overrides[i].getTradeable() != null)
            {
                overrideChar = overrides[i].getTradeable().booleanValue() ? "Y" : "N";
            }
            tradeableVals[i] = overrideChar;
        }

        synchronized (conn)
        {
            // Prepared under the connection lock, so two concurrent saves cannot both prepare.
            if (saveOverrides == null)
            {
                prepareStatements();
            }

            try
            {
                saveAttempt(ccyPair, tenorNames, tenorDates, limitVals, spreadVals, tradeableVals);
            }
            catch (SQLException e)
            {
                // This retry does not check the connection first, and a second SQLException
                // becomes a DBWriteException, whereas the setters in ForwardConfigStoreImpl report
                // it as a DBConnectException.
                try
                {
                    saveAttempt(ccyPair, tenorNames, tenorDates, limitVals, spreadVals, tradeableVals);
                }
                catch (SQLException retryEx)
                {
                    throw new DBWriteException(retryEx);
                }
            }
        }
    }

    private void saveAttempt(String ccyPair, 
                             String [] tenorNames,
                             String [] tenorDates,
                             Double [] limits,
                             Double [] spreads,
                             String [] tradeables)
        throws DBConnectException, SQLException, DBWriteException
    {
        // Index 1 is not set because it is the out-only p_Result registered in prepareStatements.
        saveOverrides.setString(2, ccyPair);

        // Each ARRAY is built on conn.getConnection() with descriptors made from that connection,
        // so they must all belong to the same session as saveOverrides.
        ARRAY tDatesA  = new ARRAY(varchar50, conn.getConnection(), tenorDates);
        saveOverrides.setArray(3, tDatesA);

        ARRAY tNamesA = new ARRAY(varchar50, conn.getConnection(), tenorNames);
        saveOverrides.setArray(4, tNamesA);

        ARRAY limitsA = new ARRAY(floatArray, conn.getConnection(), limits);
        saveOverrides.setArray(5, limitsA);

        ARRAY spreadsA = new ARRAY(floatArray, conn.getConnection(), spreads);
        saveOverrides.setArray(6, spreadsA);

        ARRAY tradeablesA = new ARRAY(varchar1, conn.getConnection(), tradeables);
        saveOverrides.setArray(7, tradeablesA);

        saveOverrides.execute();
        // A non-null result becomes a DBWriteException; no commit is issued in this class.
        String result = saveOverrides.getString(1);
        if (result != null)
        {
            throw new DBWriteException (result);
        }
    }

    /**
     * Prepares the statement and all three descriptors in one go; any SQLException is reported as
     * a DBConnectException.
     */
    protected void prepareStatements() throws DBConnectException
    {
        try
        {
            // This local name shadows the DBConnection field, so this.conn is used to reach the
            // wrapper.
            Connection conn = this.conn.getConnection();

            saveOverrides  =
                (OracleCallableStatement)conn.prepareCall(saveForwardOverridesString);
            saveOverrides.registerOutParameter(1, Types.VARCHAR);

            varchar50 =
                ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner() + ".VARCHAR50ARRAY",
                                                              conn);
            floatArray =
                ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner() + ".FLOATARRAY",
                                                 conn);
            varchar1 =
                ArrayDescriptor.createDescriptor(Configuration.getSchemaOwner() + ".VARCHAR1ARRAY",
                                                conn);
        }
        catch (SQLException ex)
        {
            throw new DBConnectException(ex);
        }
    }

}
