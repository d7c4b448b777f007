/*
 * Reads every reflexusermap row into a new UserMap, setting Status messages before the query and
 * before row processing. pushStatus is paired with popStatus in finally, so the pop runs whether
 * the read succeeds or throws.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.data.UserMap;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.reflexIIutils.Status;

import java.sql.SQLException;

public class UserMapLoad extends DBBaseLoad {

	protected final String selectUserMapSQL =
		"select RmsUser,ReflexUser,RmsOracleAccount"
		+" from reflexusermap";

	
	public UserMapLoad(DBConnection connection) throws DBConnectException {
		super(connection);
	}

	public UserMap loadAll() throws DBConnectException, DBReadException {
		try {	
			UserMap map = new UserMap();
			Status.pushStatus();
			Status.set("loading ReflexUserMap", 150L);
			execute(selectUserMapSQL, new String[0]);
			Status.set("processing ReflexUserMap", 150L);
			while (resultSet.next()){
				
				String rmsUser = resultSet.getString("RmsUser");
				String reflexUser = resultSet.getString("ReflexUser");
				String rmsOracleAccount = resultSet.getString("RmsOracleAccount");
				// All three columns go to addMapping exactly as read, nulls included; duplicate
				// handling is left to UserMap.
				map.addMapping(rmsUser, reflexUser, rmsOracleAccount);
			}
			return map;
		} 
		catch (SQLException ex) {
			throw new DBReadException(ex);
		}
		finally{
			// close is called before popStatus on every exit path, including a DBReadException.
			close();
			Status.popStatus();
		}
	}

}
