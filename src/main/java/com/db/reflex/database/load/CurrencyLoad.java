/*
 * Reads currency reference data from the CURRENCY table through DBBaseLoad.execute, which leaves
 * the query's rows in the inherited resultSet field. loadNonDeliverables collects only the codes
 * flagged non-deliverable, while loadAll maps every row to a Currency. Both methods call close in
 * a finally block, so the result set and statement are released and the statement is dropped from
 * the shared cache even when reading fails. Because resultSet and preparedStatement are instance
 * fields, a second call on the same loader replaces the first call's cursor.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.data.Currency;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;

import java.sql.Date;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CurrencyLoad extends DBBaseLoad
{
    /**
     * loadAll reads each of these columns back by name, so a renamed column must be changed in
     * both places.
     */
    protected static final String getAllCurrencyString =
        "select CCY,INEUROYN,EURORATE,PRECISION,DECIMALPLACE,CCYDESCRIPTION," +
        "BANKINGDAYS,ONSHORECCY,BOOKRUNNERBOOK,NONDELIVERABLEYN,CURRENCYTYPE," +
        "INACTIVEDATE,VALUEDATEROLLCITY,VALUEDATEROLLTIME,SPOTDATEDAYS,ARABICYN " +
        "from CURRENCY";

    protected static final String getNonDeliverableString =
        "Select ccy\n" +
        "from Currency\n" +
        "WHERE nondeliverableyn='Y'";

    public CurrencyLoad(DBConnection conn) throws DBConnectException
    {
        super(conn);
    }

    public List loadNonDeliverables() throws DBConnectException, DBReadException
    {
        List list = new ArrayList();

        try
        {
            // The empty array binds no parameters, and execute caches the statement under this SQL
            // text.
            execute(getNonDeliverableString, new String[] {});

            // loop through each row of returned data
            while (resultSet.next())
            {
                list.add(resultSet.getString("ccy"));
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

        // If no currency is flagged, the list is empty rather than null.
        return list;
    }

    public Currency[] loadAll() throws DBConnectException, DBReadException
    {
        List list = new ArrayList();

        try
        {
            execute(getAllCurrencyString, new String[] {});

            // loop through each row of returned data
            while (resultSet.next())
            {
                Currency currency = new Currency();

                currency.setCurrency(resultSet.getString("CCY"));
                currency.setInEuroYN(resultSet.getString("INEUROYN"));
                // For SQL NULL, JDBC getFloat and getInt return 0, so missing numbers arrive as
                // zero.
                currency.setEuroRate(resultSet.getFloat("EURORATE"));
                currency.setPrecision(resultSet.getFloat("PRECISION"));
                currency.setDecimalPlace(resultSet.getInt("DECIMALPLACE"));
                currency.setCcyDescription(resultSet.getString("CCYDESCRIPTION"));
                currency.setBankingDays(resultSet.getString("BANKINGDAYS"));
                currency.setOnshoreCcy(resultSet.getString("ONSHORECCY"));
                currency.setBookrunnerBook(resultSet.getString("BOOKRUNNERBOOK"));
                currency.setNonDeliverableYN(resultSet.getString("NONDELIVERABLEYN"));
                currency.setCurrencyType(resultSet.getString("CURRENCYTYPE"));
                // Only 'Y' or 'y' sets the flag. The value is dereferenced directly, so this line
                // relies on the column holding a value.
                currency.setArabic(resultSet.getString("ARABICYN").equalsIgnoreCase("Y"));

                Date sqlDate =  resultSet.getDate("INACTIVEDATE");

                // A NULL inactive date leaves the Currency's inactive date unset.
                if (sqlDate != null)
                {
                    // The Calendar uses the default time zone but holds the same instant as the
                    // SQL date.
                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(sqlDate.getTime());
                    currency.setInactiveDate(cal);
                }

                currency.setValueDateRollCity(resultSet.getString("VALUEDATEROLLCITY"));
                currency.setValueDateRollTime(resultSet.getString("VALUEDATEROLLTIME"));
                currency.setSpotDateDays(resultSet.getInt("SPOTDATEDAYS"));

                list.add(currency);
            }

            // The array is sized to the list, so toArray fills it in row order.
            Currency[] currencies = new Currency[list.size()];
            list.toArray(currencies);

            return currencies;
        }
        catch (SQLException ex)
        {
            throw new DBReadException(ex);
        }
        finally
        {
            // This runs after the array is built, so callers get a result whose cursor is already
            // closed.
            close();
        }
    }
}
