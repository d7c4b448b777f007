/*
 * Reads parameter name and text pairs from the ApplicationConfiguration table for the context's
 * application and returns them as a map. The rows can be read either for the context's application
 * user or for the shared "DEFAULT" account. Both public methods go through one private query
 * routine. That routine runs the statement, copies every row into the map, and closes the load in
 * all cases.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.reflexIIutils.ReflexContext;

import java.sql.SQLException;
import java.util.HashMap;

public class ApplicationConfigurationLoad extends DBBaseLoad {

	public ApplicationConfigurationLoad(DBConnection _conn, ReflexContext ctx) throws DBConnectException {
		super(_conn);
		setContext(ctx);
	}

	public HashMap getDefaultApplicationConfiguration() throws DBConnectException, DBReadException {
		// The query upper-cases both sides, so "DEFAULT" matches that account name in any case.
		return getApplicationConfiguration("DEFAULT");
	}

	public HashMap getApplicationConfiguration() throws DBConnectException, DBReadException {
		return getApplicationConfiguration(getContext().getApplicationUser());
	}

	private HashMap getApplicationConfiguration(String _username) throws DBConnectException, DBReadException {
		HashMap map = new HashMap();
		try {
			execute(getAppConfigString, new String[] { _username,
					getContext().getApplicationName() });
			while (resultSet.next()) {
				String paramname = resultSet.getString("parametername");
				String paramvalue = resultSet.getString("parameterText");
				// If a parameter name appears more than once, the row read last overwrites the
				// earlier ones.
				map.put(paramname, paramvalue);
			}
			return map;
		} catch (SQLException ex) {
			throw new DBReadException(ex);
		} finally {
			// Runs after the map is built and also when the read fails, so the inherited statement
			// is released on both paths.
			close();
		}
	}

	/**
	 * The account comparison ignores case, while the application name must match exactly.
	 */
	protected static final String getAppConfigString = "select ParameterName,ParameterText\n" +
														"from ApplicationConfiguration\n" +
														"where upper(OracleAccount)=upper(?) \n" +
														"and Application=?";
}
