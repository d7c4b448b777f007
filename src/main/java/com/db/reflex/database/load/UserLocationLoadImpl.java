/*
 * Builds a map from each open account's lower-cased email to its centre, using the inherited
 * execute and resultSet to read the rows and close to release them afterwards.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class UserLocationLoadImpl extends DBBaseLoad implements UserLocationLoad
{
	private static final Logger log = Utils.getLogger(UserLocationLoadImpl.class);

	/**
	 * Emails are lower-cased in SQL, so callers must look up with lower-case keys; only rows whose
	 * accountstatus is exactly 'Open' are read.
	 */
	private static final String SQL ="SELECT lower(email), centre FROM fulldbperson WHERE accountstatus = 'Open'";

	public UserLocationLoadImpl(DBConnection connection) throws DBConnectException
	{
		super(connection);
	}

	public Map loadUsersLocation() throws DBReadException, DBConnectException
	{
		Map mapping = new HashMap();
		log.info("Loading user's location info");
		long count = 0;
		try
		{
			execute(SQL, new String[0]);
			while (resultSet.next())
			{
				String mail = resultSet.getString(1);
				String location = resultSet.getString(2);
				// If two open rows share an email after lower-casing, the later row's centre wins,
				// so count can exceed mapping.size().
				mapping.put(mail, location);
				count++;
			}
		}
		catch (SQLException e)
		{
			log.warn("SQLException while trying to load user's location info", e);
			throw new DBReadException(e);
		}
		finally
		{
			// Runs on success and on failure, so the result set and statement are always closed.
			close();
		}
		// Reached only on success; count is rows read, not distinct emails.
		log.info("Location info for "+count+" users loaded");
		return mapping;
	}
}
