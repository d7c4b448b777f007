/*
 * Works out the business date for a currency pair. It takes midnight GMT on the day of the given
 * time and adds one day when the time has reached the value-date roll hour of either currency.
 * Each currency's roll city and "HHMM" roll time are loaded once by a constructor, either from the
 * CURRENCY table or from Currency objects. They are kept in two maps keyed by currency code. The
 * roll hour is converted from the roll city's local time into a GMT hour before it is compared.
 */
package com.db.reflex.database.load;

import com.db.reflex.common.exception.StaticDataException;
import com.db.reflex.database.data.Currency;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class BusinessDateRepositoryImpl implements BusinessDateRepository {
	private Map currency2rollCity = new HashMap();
	private Map currency2rollTime = new HashMap();
	
	private static Logger log = Utils.getLogger(BusinessDateRepository.class);
	
	/**
	 * An SQLException is rethrown as a RuntimeException and the statement is closed either way. A
	 * repeated currency code keeps its last row.
	 */
	public BusinessDateRepositoryImpl(Connection connection) {
		PreparedStatement stmt = null;
		try {
			stmt = connection.prepareStatement("select CCY,VALUEDATEROLLCITY, VALUEDATEROLLTIME from CURRENCY");
			ResultSet rs = stmt.executeQuery();
			while (rs.next()) {
				String ccy = rs.getString("CCY");
				this.currency2rollCity.put(ccy, rs.getString("VALUEDATEROLLCITY")); 
				this.currency2rollTime.put(ccy, rs.getString("VALUEDATEROLLTIME"));
			}
		} catch (SQLException e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				log.error("failed to close SQL statement",e);
			}
		}
	}
	
	public BusinessDateRepositoryImpl(Currency[] currencies) {
		for (int i = 0; i < currencies.length; i++) {
			this.currency2rollCity.put(currencies[i].getCurrency(), currencies[i].getValueDateRollCity());
			this.currency2rollTime.put(currencies[i].getCurrency(), currencies[i].getValueDateRollTime());
		}
	}

	public Calendar getCurrentBusinessDate(long currentTime, String ccy1, String ccy2) throws StaticDataException {
		// Truncated to 00:00 GMT on the calendar day of currentTime.
		Calendar currentBusinessDate = Calendar.getInstance();
		currentBusinessDate.setTimeZone(TimeZone.getTimeZone("GMT"));
		currentBusinessDate.setTimeInMillis(currentTime);
		currentBusinessDate.set(Calendar.MINUTE, 0);
		currentBusinessDate.set(Calendar.SECOND, 0);
		currentBusinessDate.set(Calendar.MILLISECOND, 0);
		currentBusinessDate.set(Calendar.HOUR_OF_DAY, 0);
		
		// Each adjustment is 0 or 1, so taking the maximum moves the date forward by one day when
		// either currency has rolled.
		int rolloverOffset = Math.max(endOfDayRolloverAdjustment(ccy1, currentTime), endOfDayRolloverAdjustment(ccy2, currentTime));
		currentBusinessDate.add(Calendar.DATE, rolloverOffset);
		return currentBusinessDate;
	}

	/**
	 * A currency with no roll city or roll time gives 0, except on a GMT Sunday. On Sunday every
	 * currency uses SYD 0400. SYD falls through to GMT below, so the roll hour is 4. For example,
	 * 05:00 GMT on Sunday gives 5 >= 4 and returns 1, which moves the date to Monday.
	 */
	private int endOfDayRolloverAdjustment(String currency, long currentTime) throws StaticDataException {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		c.setTimeInMillis(currentTime);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		String rollcity = (String) this.currency2rollCity.get(currency);
		String rolltime = (String) this.currency2rollTime.get(currency);
		if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			rollcity = "SYD";
			rolltime = "0400";
		}
		if (rollcity != null && rolltime != null) {
			// Both sides are GMT hours, and minutes play no part.
			if (hour >= getValueDateRollTime(currentTime, rolltime, rollcity)) {
				return 1;
			}
		} 
		return 0;
			
	}

	/**
	 * Only the first two digits of the roll time are used. A roll time that is not four characters
	 * throws StaticDataException, and non-digit hours throw NumberFormatException. Any city other
	 * than ACK, NYC or LDN is treated as GMT.
	 */
	private int getValueDateRollTime(long currentTime, String valueDateRollTime, String valueDateRollCity) throws StaticDataException {
		if (valueDateRollTime == null)
			throw new StaticDataException("ValueDateRollTime not set BR");
		if (valueDateRollTime.length() != 4)
			throw new StaticDataException("ValueDateRollTime length less than 4 : " + valueDateRollTime);
		int rolloverHour = Integer.parseInt(valueDateRollTime.substring(0, 2));
		TimeZone tz = null;
		if (valueDateRollCity.equals("ACK"))
			tz = TimeZone.getTimeZone("Pacific/Auckland");
		else if (valueDateRollCity.equals("NYC"))
			tz = TimeZone.getTimeZone("America/New_York");
		else if (valueDateRollCity.equals("LDN"))
			tz = TimeZone.getTimeZone("Europe/London");
		else 
			tz = TimeZone.getTimeZone("GMT");
		// The city's offset at that instant in whole hours, so daylight saving time is taken into
		// account.
		int offset = tz.getOffset(currentTime) / (3600 * 1000);
		// Adding 24 keeps the result non-negative. For example, NYC 1700 in summer has offset -4,
		// giving (24+17+4)%24 = 21 GMT. ACK 0700 with offset +13 gives (24+7-13)%24 = 18.
		return (24 + rolloverHour - offset) % 24;
	}
}
