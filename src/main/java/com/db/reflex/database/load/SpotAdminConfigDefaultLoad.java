/*
 * Loads every row of the SpotAdminConfigDefault table into a MultiMap keyed by currency pair.
 * loadAll runs the query through the inherited execute, walks the inherited resultSet and builds
 * one SpotAdminConfigDefault per row from six string columns. It closes the statement in a finally
 * block and rethrows SQLExceptions as DBReadException.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.data.SpotAdminConfigDefault;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.reflexIIutils.MultiMap;

import java.sql.SQLException;

/**
 * <p>Title: SpotAdminConfigDefaultLoad </p>
 * <p>Description: Loads the SpotAdminConfigDefault table </p>
 */

public class SpotAdminConfigDefaultLoad
    extends DBBaseLoad
{
    /**
     * The query for getting all the data for a  SpotAdminConfigDefault item
     */
    protected static final String getData =
        "select CcyPair," +
        "PriceSource," +
        "ManualTradeableYN," +
        "EndDays," +
        "to_char(EndTime, 'hh24:mi') EndTime, " +
        "EndTimeZone "+
        "from SpotAdminConfigDefault";

    public SpotAdminConfigDefaultLoad(DBConnection conn)
        throws DBConnectException
    {
        super(conn);
    }

    public MultiMap loadAll()
        throws DBConnectException, DBReadException
    {
        MultiMap data = new MultiMap();
        try
        {
            execute(getData, new String[] {});

            while (resultSet.next())
            {
                String ccyPair = resultSet.getString("CcyPair");
                String priceSource = resultSet.getString("PriceSource");
                String manualTradeableYN = resultSet.getString("ManualTradeableYN");
                String endDays = resultSet.getString("EndDays");
                // EndTime arrives as text because the query formats it with to_char and 'hh24:mi',
                // so an end time of 5:30 pm reads as "17:30".
                String endTime = resultSet.getString("EndTime");
                String endTimeZone = resultSet.getString("EndTimeZone");

                SpotAdminConfigDefault defaultConfig =
                    new SpotAdminConfigDefault(ccyPair, priceSource, manualTradeableYN, endDays, endTime, endTimeZone);
                // The key is the currency pair alone, so rows for the same pair with different
                // price sources share one key. How repeated keys are held is up to MultiMap.
                data.put(ccyPair, defaultConfig);
            }
        }
        catch (SQLException ex)
        {
            throw new DBReadException(ex);
        }
        finally
        {
            close();
        }

        // An empty table yields an empty MultiMap, not null.
        return data;
    }
}
