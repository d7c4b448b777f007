/*
 * Reads only the display and rounding columns of SpotAdminConfig into CcyPartialConfig objects, a
 * lighter counterpart to the full per-pair load. loadAll runs one query, wraps each row, and
 * returns the results as an array ordered by CcyPair, reporting progress through Status around the
 * work.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.messages.config.CcyPartialConfig;
import com.db.reflex.reflexIIutils.Status;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Facilitates partial loading of Ccy configuration
 */
public class CcyConfigPartialLoad extends DBBaseLoad {
	protected static final String getPartialCcyConfigBaseString =
		"select CcyPair,DisplayDecimals,TickSize,RoundingTicks from SpotAdminConfig";

	protected static final String getPartialCcyConfigString =
		getPartialCcyConfigBaseString + 
		" where temporaryyn=? order by CcyPair";


	public CcyConfigPartialLoad(DBConnection conn)
		throws DBConnectException
	{
		super (conn);
	}

	public CcyPartialConfig[] loadAll ()
		throws DBConnectException, DBReadException
	{
		List configs = new ArrayList();
		
		try {
			// Status is pushed before the query and popped in finally, so the earlier status comes
			// back on success and on failure alike.
			Status.pushStatus();
			Status.set("loading CcyPartialConfig", 300); 

			// The filter is fixed at "Y", so only rows marked temporary are read; this class has
			// no option for the permanent set.
			execute(getPartialCcyConfigString, new String[] {"Y"});

			Status.set("processing CcyPartialConfig", 1000); 
	
			while (resultSet.next()) {
				String ccyPair = resultSet.getString("CcyPair");
				int displayDecimals = resultSet.getInt("DisplayDecimals");
				double tickSize = resultSet.getDouble("TickSize");
				double roundingTicks = resultSet.getDouble("RoundingTicks");
	
				CcyPartialConfig conf = 
					new CcyPartialConfig(ccyPair, displayDecimals, tickSize, roundingTicks);
				
				configs.add(conf);
			}
			
			return (CcyPartialConfig[]) configs.toArray(new CcyPartialConfig[configs.size()]);
			
		} catch (SQLException ex) {
			// SQL errors reach callers as DBReadException; connection problems raised by execute
			// pass through as DBConnectException.
			throw new DBReadException (ex);
		} finally {
			close();
			Status.popStatus();
		}
	}
}
