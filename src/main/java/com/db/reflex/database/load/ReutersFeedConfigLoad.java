/*
 * Reads rows of the reutersfeedconfig table into ReutersFeedConfig objects, either the one row for
 * a given currency pair and price source or every row in the table. Each public method runs its
 * query through the inherited execute and then reads the inherited resultSet that call leaves
 * behind. Each method calls close in a finally block, so the statement is released on success, on
 * a missing row and on SQL failure alike. SQLExceptions reach callers wrapped as DBReadException.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.data.ReutersFeedConfig;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

/**
 * <p>Title: ReutersFeedConfigLoad </p>
 * <p>Description: This class can be used to build ReutersFeedConfig classes </p>
 *
 */
public class ReutersFeedConfigLoad extends DBBaseLoad
{
    /**
     * A query that gets all Reuters feed configs out of the data base.
     */
    protected static final String getAllReutersFeedConfigsQuery =
            "select " +
            "ccypair, " +
            "pricesource, " +
            "reuterssource, " +
            "ric " +
            "from reutersfeedconfig";

    /**
     * Parameters bind ccypair first, then pricesource, and loadReutersFeedConfig passes its
     * arguments in that order.
     */
    protected static final String getReutersFeedConfigByCcyPairAndPriceSourceQuery =
            "select " +
            "ccypair, " +
            "pricesource, " +
            "reuterssource, " +
            "ric " +
            "from reutersfeedconfig " +
            "where ccypair=? and pricesource=?";


    /**
     * Constructor for a DB class, requires a valid
     * connection.
     *
     * @param conn The connection to use.
     */
    public ReutersFeedConfigLoad(DBConnection conn) throws DBConnectException
    {
        super(conn);
    }


    /**
     * Only the first matching row is read, and any further rows for the same pair and source are
     * ignored. When no row matches, the method throws a DBReadException naming both values instead
     * of returning null.
     */
    public ReutersFeedConfig loadReutersFeedConfig(String ccyPair, String priceSource) throws DBConnectException, DBReadException
    {
        try
        {
            execute(getReutersFeedConfigByCcyPairAndPriceSourceQuery, new String[]{ccyPair, priceSource});
            if (!resultSet.next())
                throw new DBReadException("no ReutersFeedConfig found for ccyPair=" + ccyPair + ", priceSource=" + priceSource);

            return new ReutersFeedConfig(resultSet.getString("ccypair"),
                                         resultSet.getString("pricesource"),
                                         resultSet.getString("reuterssource"),
                                         resultSet.getString("ric"));
        }
        catch (SQLException e)
        {
            throw new DBReadException(e);
        }
        finally
        {
            close();
        }
    }

    /**
     * Rows are gathered in a HashSet, so the returned array has no defined order. An empty table
     * gives an empty array.
     */
    public ReutersFeedConfig[] loadAll() throws DBConnectException, DBReadException
    {
        Set result = new HashSet();

        try
        {
            execute(getAllReutersFeedConfigsQuery, new String[]{});
            while (resultSet.next())
                result.add(new ReutersFeedConfig(resultSet.getString("ccypair"),
                                                 resultSet.getString("pricesource"),
                                                 resultSet.getString("reuterssource"),
                                                 resultSet.getString("ric")));

            return (ReutersFeedConfig[]) result.toArray(new ReutersFeedConfig[result.size()]);
        }
        catch (SQLException ex)
        {
            throw new DBReadException(ex);
        }
        finally
        {
            close();
        }
    }
}
