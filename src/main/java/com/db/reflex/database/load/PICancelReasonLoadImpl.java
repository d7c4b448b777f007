package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.data.PICancelReason;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>Title: PICancelReasonLoadImpl </p>
 * <p>Description: Implementation of PICacnelReasonLoader interface. This implementation uses
 * simple JDBC layer, it does not provide any cache features. </p>
 */
public class PICancelReasonLoadImpl extends DBBaseLoad implements PICancelReasonLoad
{
    private static final Logger log = Utils.getLogger(PICancelReasonLoadImpl.class);
    
    /* PI cancel reason configuration is stored in the 'applicationdata' table,
       as parameters of the ReflexTraderGui application.
     */
    private static final String SQL = 
        "SELECT parametername, parametervalue FROM applicationdata " +
        "WHERE application = 'ReflexTraderGui' AND parametername LIKE ? || '%' " +
        "ORDER BY orderfield"; 
    private static final String SPOT_PREFIX = "spotCancelReason.";
    private static final String FORWARD_PREFIX = "forwardCancelReason.";
    
    /**
     * <p>Constructor</p>
     * @param conn a connection to use to access the data base.
     * @throws DBConnectException Thrown if the connection is in a bad state.
     */
    public PICancelReasonLoadImpl(DBConnection conn) throws DBConnectException 
    {
        super(conn);
    }
    
    /**
     * Loads the PI cancel reason parameters. Filters retrieved parameters by
     * prefix to distinct spot from forward. 
     * @param prefix prefix that will is added before PICacnelReason key value. 
     * Used for choosing spot or forward cancel reasons.
     * @return PICancelReason[] all retruvied PI cancel parameters converted to PICancelReason array
     * @throws DBConnectException if databse connection failed
     * @throws DBReadException when failed to read data from DB
     */
    private PICancelReason[] loadPICancelReasons(final String prefix) 
        throws DBConnectException, DBReadException 
    {
        // Each kept row becomes one PICancelReason, in orderfield order.
        final List values = new ArrayList();
        long count = 0;
        try {
            execute(SQL, new String[] { prefix });
            // build PICancelReason objects
            while (resultSet.next())
            {
                String name = resultSet.getString(1);
                String value = resultSet.getString(2);
                // A null parametername would throw NullPointerException here.
                if (!name.startsWith(prefix))
                {
                    // just in case
                    log.warn("Parameter name doesn't start with '" + prefix + "', skipping: '" 
                            + name + "' = '" + value); 
                    continue;
                }
                // remove prefix from parameter name
                name = name.substring(prefix.length());
                // PI cancel message parameters are stored as name-value rows
                values.add(new PICancelReason(value, name));
                count++;
            }
        } catch (final SQLException e) {
            log.warn("SQLException while trying to load PI cancel reasons info", e);
            throw new DBReadException(e);
        } finally {
            // close statement and release resources
            close();
        }
        log.info(count + " PI cancel reasons loaded");
        return (PICancelReason[])values.toArray(new PICancelReason[0]); 
    }
    
    /**
     * {@inheritDoc}
     */
    public PICancelReason[] loadSpotPICancelReasons() throws DBConnectException, DBReadException
    {
        log.info("Loading available spot Price Intervention cancel reasons");
        return loadPICancelReasons(SPOT_PREFIX);
    }
    
    /**
     * {@inheritDoc}
     */
    public PICancelReason[] loadForwardPICancelReasons() throws DBConnectException, DBReadException
    {
        log.info("Loading available forward Price Intervention cancel reasons");
        return loadPICancelReasons(FORWARD_PREFIX);
    }
}
