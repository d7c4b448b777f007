package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.messages.config.LadderAlert;
import com.db.reflex.reflexIIutils.Status;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Loader that reads the latest sets of ladder alerts from the database.
 *
 * @see com.db.reflex.messages.config.LadderAlert
 */
public class LadderAlertLoad extends DBBaseLoad
{
    private static final Logger log = Utils.getLogger(LadderAlertLoad.class);

    /**
     * 1-based column positions. buildAllAlerts reads columns 1 to 6 by number, and these positions
     * must match the select list order.
     */
    protected static final int CCYPAIR = 1;
    protected static final int LADDERNAME = 2;
    protected static final int LADDERSUBNAME = 3;
    protected static final int ENABLEDYN = 4;
    protected static final int ALERTNAME = 5;
    protected static final int ALERTPARAM = 6;
    protected static final int TEMPORARYYN = 7;

    protected static final String getAlertsBaseString =
        "Select ccyPair,ladderName,ladderSubName,enabledyn,alertname,alertparam\n" +
        "from spotadminconfigalert\n";

    protected static final String getAlertsString =
        "select enabledyn, alertname, alertparam from spotadminconfigalert where " +
        "ccyPair=? and laddername=? and ladderSubName=? and temporaryYN=?\n" +
        "order by alertname";

    /**
     * Not final. The cache keys it under "getAllAlerts", so a changed value takes effect only
     * after reconnect or close.
     */
    protected static String getAllAlertsString =
        "Select ccyPair,ladderName,ladderSubName,enabledyn,alertname,alertparam\n"+
        "from spotadminconfigalert\n"+
        "where temporaryYN=?\n"+
        "and ccyPair like ?\n"+
        "order by ccyPair,LadderName,ladderSubName,alertName";

    /**
     * Construct a loader for a given database connection.
     */
    public LadderAlertLoad(DBConnection conn) throws DBConnectException
    {
        super(conn);
    }

    /**
     * Load temporary ladder alerts from the database.
     * @param ccyPair the ccy pair for the ladder alerts to load
     * @param ladderName the ladderName for the ladder alerts to load
     * @param ladderSubName the sub ladder name for the ladder alerts to load
     * @return the temporary ladder alerts for the specified ccy pair, ladder group and sub
     * ladder group
     */
    public LadderAlert[] loadAlerts (String ccyPair, String ladderName, String ladderSubName)
        throws DBConnectException, DBReadException
    {
        // permanent=false selects temporaryYN='Y' rows.
        return loadAlerts(ccyPair, ladderName, ladderSubName, false);
    }

    /**
     * Load (non)temporary ladder alerts from the database.
     * @param ccyPair the ccy pair for the ladder alerts to load
     * @param ladderName the ladderName for the ladder alerts to load
     * @param ladderSubName the sub ladder name for the ladder alerts to load
     * @param permanent true if we are interested in loading permanent rather than temporary ladder
     * alerts, and false otherwise
     * @return the ladder alerts of the requested temporality for the specified ccy pair, ladder
     * group and sub ladder group
     */
    public LadderAlert[] loadAlerts(String ccyPair, String ladderName, String ladderSubName, boolean permanent)
            throws DBConnectException, DBReadException
    {
        ResultSet rset = null;
        // Keyed by alert name, so a later row with the same name replaces an earlier one.
        HashMap alerts = new HashMap();

        try
        {
            // loadAlertsData throws DBConnectException when the connection is lost.
            rset = loadAlertsData(ccyPair, ladderName, ladderSubName, permanent);

            while (rset.next())
            {
                String type = rset.getString("AlertName");
                String alertParam = rset.getString("AlertParam");
                boolean enabled = rset.getString("EnabledYN").equals("Y");
                LadderAlert alert = LadderAlert.getAlert(type, alertParam, enabled);
                alerts.put(type, alert);
            }

            return (LadderAlert[])
                alerts.values().toArray(new LadderAlert[alerts.size()]);
        }
        catch (SQLException ex)
        {
            throw new DBReadException(ex);
        }
        finally
        {
            // Only the result set is closed; the cached "getAlerts" statement stays open for
            // reuse.
            close(rset);
        }
    }

    protected ResultSet loadAlertsData(
        String ccyPair, String ladderName, String ladderSubName, boolean permanent)
        throws DBConnectException
    {
        synchronized (conn)
        {
            try
            {
                PreparedStatement getAlerts = getAlerts();
                getAlerts.setString(1, ccyPair);
                getAlerts.setString(2, ladderName);
                getAlerts.setString(3, ladderSubName);
                // The flag is inverted: permanent alerts are stored with temporaryYN='N'.
                getAlerts.setString(4, permanent ? "N" : "Y");
                return getAlerts.executeQuery();
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (!conn.isConnected(true))
                    {
                        throw new DBConnectException(e);
                    }
                    PreparedStatement getAlerts = getAlerts();
                    getAlerts.setString(1, ccyPair);
                    getAlerts.setString(2, ladderName);
                    getAlerts.setString(3, ladderSubName);
                    getAlerts.setString(4, permanent ? "N" : "Y");
                    return getAlerts.executeQuery();
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    public ResultSet getAllAlertsData(String ccyPair, boolean permanent)
        throws DBConnectException
    {
        synchronized (conn)
        {
            try
            {
                PreparedStatement getAllAlerts = getAllAlerts();
                getAllAlerts.setString(1, permanent ? "N" : "Y");
                // A null ccyPair becomes the LIKE wildcard "%", which matches every pair.
                getAllAlerts.setString(2, ccyPair == null ? "%" : ccyPair);
                return getAllAlerts.executeQuery();
            }
            catch (SQLException e)
            {
                try
                {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (!conn.isConnected(true))
                    {
                        throw new DBConnectException(e);
                    }
                    PreparedStatement getAllAlerts = getAllAlerts();
                    getAllAlerts.setString(1, permanent ? "N" : "Y");
                    getAllAlerts.setString(2, ccyPair == null ? "%" : ccyPair);
                    return getAllAlerts.executeQuery();
                }
                catch (SQLException retryEx)
                {
                    throw new DBConnectException(retryEx);
                }
            }
        }
    }

    private PreparedStatement getAlerts()
        throws DBConnectException
    {
        return getPreparedStatement("getAlerts", getAlertsString);
    }

    private PreparedStatement getAllAlerts()
        throws DBConnectException
    {
        return getPreparedStatement("getAllAlerts", getAllAlertsString);
    }

    /**
     * Build all temporary ladder alerts in the database.
     * @return A hashMap containing all ladder alerts. The key of the hash is the ccyPair
     * concatenated with the ladder name and the sub ladder name. The value of the hash is the array
     * of ladder alerts for that specific key.
     */
    public Map buildAllAlerts()
        throws DBConnectException, DBReadException
    {
        // A null pair with permanent=false returns temporary alerts for all pairs.
        return buildAllAlerts(null, false);
    }

    /**
     * Build all alerts for a particular currency pair matching the given temporality.
     * @param ccyPair the currency pair for which ladder alerts are required; if null, identifies
     * all alerts matching the given temporality
     * @param permanent true if we are interested in loading permanent rather than temporary ladder
     * alerts, and false otherwise.
     * @return A hashMap containing all ladder alerts. The key of the hash is the ccyPair
     * concatenated with the ladder name and the sub ladder name. The value of the hash is the array
     * of ladder alerts for that specific key.
     */
    public Map buildAllAlerts(String ccyPair, boolean permanent)
        throws DBConnectException, DBReadException
    {
        Map result = new HashMap();
        // These start null, so a group is stored only once its first row has been read.
        String ladderGroupName = null;
        String subLadderName = null;
        HashMap alertList = new HashMap();
        ResultSet rset = null;

        try
        {
            // pushStatus and popStatus pair up in the finally block, so the caller's status comes
            // back even on failure.
            Status.pushStatus();
            Status.set("loading ConfigLadderAlert", 200L);

            rset = getAllAlertsData(ccyPair, permanent);

            Status.set("processing ConfigLadderAlert", 1000L);

            // Grouping relies on the query ordering by ccyPair, ladder and sub ladder; unordered
            // rows would split groups.
            while (rset.next())
            {
                String ccyPairTemp = rset.getString(CCYPAIR);
                String ladderGroupNameTemp = rset.getString(LADDERNAME);
                String subLadderNameTemp = rset.getString(LADDERSUBNAME);

                // a new ccy pair / ladder / sub ladder group starts: store the alerts collected so far
                if (null != ladderGroupName &&
                    (!ccyPairTemp.equals(ccyPair) ||
                    !ladderGroupNameTemp.equals(ladderGroupName) ||
                    !subLadderNameTemp.equals(subLadderName)))
                {
                    LadderAlert[] alerts =
                        (LadderAlert[]) alertList.values().toArray(new LadderAlert[alertList.size()]);

                    // Key is the plain concatenation, for example "EURUSD"+"Main"+"A" =
                    // "EURUSDMainA", so different splits can collide.
                    result.put(ccyPair + ladderGroupName + subLadderName, alerts);
                    alertList.clear();
                }

                ccyPair = ccyPairTemp;
                ladderGroupName = ladderGroupNameTemp;
                subLadderName = subLadderNameTemp;

                String type = rset.getString(ALERTNAME);
                String alertParam = rset.getString(ALERTPARAM);
                boolean enabled = rset.getString(ENABLEDYN).equals("Y");

                LadderAlert alert = LadderAlert.getAlert(type, alertParam, enabled);

                alertList.put(type, alert);
            }

            LadderAlert[] alerts = (LadderAlert[])
                alertList.values().toArray(new LadderAlert[alertList.size()]);

            // Stores the last group; an empty result has none.
            if (null != ladderGroupName)
            {
                result.put(ccyPair + ladderGroupName + subLadderName, alerts);
            }

            return result;
        }
        catch (SQLException ex)
        {
            throw new DBReadException(ex);
        }
        finally
        {
            close(rset);
            Status.popStatus();
        }
    }
}
