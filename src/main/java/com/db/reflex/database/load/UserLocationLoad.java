package com.db.reflex.database.load;

import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;

import java.util.Map;

/**
 * Loads the mapping from users to their location ids.
 */
public interface UserLocationLoad {
	
	/**
	 * Load Users Location mapping information
	 * 
	 * @return Map contains user's location Id
	 */
	public Map loadUsersLocation() throws DBConnectException, DBReadException ;

}
