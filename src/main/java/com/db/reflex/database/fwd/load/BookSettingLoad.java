/*
 * Reads every book-setting row in one query and groups the rows into a HashMap. The map is keyed
 * by currency, and each value is a MultiMap from setting name to BookSetting. The query runs under
 * a lock on the shared connection. The result set is closed and the Status push is undone whether
 * or not reading succeeds.
 */
package com.db.reflex.database.fwd.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.load.DBBaseLoad;
import com.db.reflex.reflexIIutils.MultiMap;
import com.db.reflex.reflexIIutils.Status;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class BookSettingLoad extends DBBaseLoad {
	static Logger log = Utils.getLogger(BookSettingLoad.class);

	/**
	 * 1-based column positions; they must follow the order of the select list in
	 * getAllBookSettingsString.
	 */
	protected static final int CCY = 1;
	protected static final int NAME = 2;
	protected static final int CCYPAIR = 3;
	protected static final int BOOK = 4;

	protected static final String getAllBookSettingsString = "Select Ccy, Name, CcyPair, Book from bookSettings order by Ccy";

	public BookSettingLoad(DBConnection conn) throws DBConnectException {
		super(conn);
	}

	public HashMap loadAllBookSettings() throws DBConnectException, DBReadException {
		HashMap result = new HashMap();

		String ccy = null;
		ResultSet r = null;
		try {
			// Paired with popStatus in finally, so each push is matched even when the read fails.
			Status.pushStatus();
			Status.set("loading CurvePoints", 500);
			r = getAllSettingsData();
			MultiMap names = new MultiMap();
			while (r.next()) {
				String ccyTemp = r.getString(CCY);
				// Rows are grouped by detecting a change of currency, so equal currencies must
				// arrive next to each other, as the query's order by Ccy makes them.
				if (ccy != null && !ccy.equals(ccyTemp)) {
					// Example: rows for EUR, EUR, GBP store EUR's two settings when the GBP row
					// arrives, and then start a fresh MultiMap for GBP.
					result.put(ccy, names);
					names = new MultiMap();
				}
				ccy = ccyTemp;

				String name = r.getString(NAME);
				String ccyPair = r.getString(CCYPAIR);
				String book = r.getString(BOOK);

				BookSetting setting = new BookSetting(ccy, name, ccyPair, book);

				names.put(name, setting);
			}
			// Stores the last group. With no rows, ccy is still null, so the map gets one null key
			// holding an empty MultiMap.
			result.put(ccy, names);
		} catch (SQLException e) {
			throw new DBReadException(e);
		} finally {
			if (r != null) {
				close(r);
			}
			Status.popStatus();
		}
		return (result);
	}

	protected ResultSet getAllSettingsData() throws DBConnectException, SQLException {
		// execute leaves its result in the inherited resultSet field, which is read under the same
		// lock so no other use of the connection can come in between.
		synchronized (conn) {
			execute(getAllBookSettingsString, new String[] {});
			return resultSet;
		}
	}

}
