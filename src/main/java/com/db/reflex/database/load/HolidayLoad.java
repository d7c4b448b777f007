/*
 * Loads holidays dated later than two days before now. Each date is formatted by the database as
 * text, parsed into a FinDate, and stored under its market in a HolidayData. An SQL error or a
 * parse error becomes a DBReadException, and close runs in finally either way.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.data.HolidayData;
import com.db.reflex.database.data.HolidayDataImpl;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.tradingplus.common.domain.FinDate;

import java.sql.SQLException;
import java.text.ParseException;

/**
 * Upstream interface for loading the holidays from the
 *  database.
 */
public class HolidayLoad extends DBBaseLoad {
    /**
     * In Oracle, sysdate - 2 subtracts two days and keeps the time of day, so the cutoff falls
     * exactly two days before the query runs.
     */
    protected static final String getAllHolidayString =
        "select  Market, to_char(HolidayDate,'dd-mon-yyyy') holidayDate from Holiday " +
        "where HolidayDate > sysdate - 2";
    
    /**
     * FinDate.parse uses this pattern to read the text that to_char builds in the query.
     */
    public static final String DATE_FORMAT = "dd-MMM-yyyy"; 
    
    /**
     * Constructor.
     */
    public HolidayLoad(DBConnection conn) throws DBConnectException {
        super(conn);
    }

    /**
     * Method to retrieve all holidays from database.
     */
    public HolidayData loadAll() throws DBConnectException, DBReadException {
        HolidayData data = new HolidayDataImpl();

        try {
            execute(getAllHolidayString, new String[] {});

            // loop through each row of returned data.
            while(resultSet.next()) {
                String ccy = resultSet.getString("Market");
                String holiday = resultSet.getString("HolidayDate");
                // A single unparsable date aborts the whole load, and no partial data is returned.
                FinDate date = FinDate.parse(holiday, DATE_FORMAT);
                // The Market column becomes the key, so one market collects every one of its
                // dates.
                data.put(ccy, date);
            }
        }
        catch (SQLException ex) {
            throw new DBReadException(ex);
        }
        catch (ParseException ex) {
            throw new DBReadException(ex);
        }
        finally {
            close();
        }

        return data;
    }
}
