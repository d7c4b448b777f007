/*
 * Reads every row of the CITY table into City objects and returns them as an array. loadAll maps
 * each column onto the matching setter, reading the GMT adjustment columns as integers and the
 * rest as strings, and closes in finally whether or not the read succeeds.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.data.City;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Facilitates loading of City
 */
public class CityLoad extends DBBaseLoad {
	/**
	 * There is no where clause and no ordering, so the array holds all cities in whatever order
	 * the database returns them.
	 */
	protected static final String getAllCityString =
		"Select CITYID, CITYNAME, COUNTRY, ORDEREXPIRATIONCITYYN, " +
		"GMTADJUSTMENT, LONDONWINTERGMTADJUSTMENT, LONDONSUMMERGMTADJUSTMENT, " + 
		"ONWINTERORSUMMERGMTADJUSTMENT, SEASONCHANGESWITHCITYID " +
		"from CITY";	
	
	public CityLoad(DBConnection conn)
		throws DBConnectException 
	{
		super (conn);
	}
	
	public City[] loadAll ()
		throws DBConnectException, DBReadException
	{
		List list = new ArrayList();
		try {
			execute(getAllCityString, new String[] {});
			
			while (resultSet.next()) {
				City city = new City();

				city.setCityID(resultSet.getString("CITYID"));
				city.setCityName(resultSet.getString("CITYNAME"));
				city.setCountry(resultSet.getString("COUNTRY"));
				city.setOrderExpirationCityYN(resultSet.getString("ORDEREXPIRATIONCITYYN"));
				// getInt yields 0 for a NULL column, so a missing adjustment cannot be told apart
				// from a zero one.
				city.setGmtAdjustment(resultSet.getInt("GMTADJUSTMENT"));
				city.setLondonWinterGMTAdjustment(resultSet.getInt("LONDONWINTERGMTADJUSTMENT"));
				city.setLondonSummerGMTAdjustment(resultSet.getInt("LONDONSUMMERGMTADJUSTMENT"));
				city.setOnWinterOrSummerGMTAdjustment(resultSet.getString("ONWINTERORSUMMERGMTADJUSTMENT"));
				city.setSeasonChangesWithCityID(resultSet.getString("SEASONCHANGESWITHCITYID"));

				list.add(city);
			}
			
			// With no rows the result is an empty array rather than null.
			City[] cities = new City[list.size()];
			list.toArray(cities);
			return cities;
		} catch (SQLException ex) {
			throw new DBReadException(ex);
		} finally {
			close();
		}
	}	
}
