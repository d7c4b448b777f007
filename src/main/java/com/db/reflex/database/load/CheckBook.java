/*
 * Answers book and area/portfolio questions against the WSSToRMSBookMapDetail table and a stored
 * validation function. Four statements are prepared lazily on the shared connection by
 * prepareStatements, which each query method calls first inside a block synchronized on conn, so
 * only one thread at a time uses the cached statements. prepareStatements reconnects when the
 * connection is down and then prepares the statements afresh. Error handling differs by method:
 * some log and return a default, one throws DBReadException, and the bulk load throws
 * RuntimeException.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Encapsulate check of the book.
 */
public class CheckBook extends DBBaseLoad {
	private static final Logger log = Utils.getLogger(CheckBook.class);
	
	/**
	 * Callable form with the function result as parameter 1 and the book as parameter 2, matching
	 * the indexes used in checkBook and the out-parameter registration in prepareStatements.
	 */
	protected static final String checkBook =
	"{ ? = call PKG_RMS_UTIL.ValidateBook(p_Book             =>?)}";
	
	protected static final String getAP =
	"select * from WSSToRMSBookMapDetail where bookname = ?";
	
	protected static final String checkAP =
	"select bookname from WSSToRMSBookMapDetail where WSSAREA= ? AND WSSPORTFOLIO=?";
	
	protected static final String selectAll =
	"select * from WSSToRMSBookMapDetail";

	protected CallableStatement checkBookStmt;
	protected PreparedStatement getAPStmt;
	protected PreparedStatement checkAPStmt;
	protected PreparedStatement selectAllStmt;
	
	public CheckBook(DBConnection conn) throws DBConnectException {
		super(conn);
	}

	public void onDisconnect() throws DBConnectException {
		closeStatement(checkBookStmt);
		closeStatement(getAPStmt);
		closeStatement(checkAPStmt);
		closeStatement(selectAllStmt);
	    
		checkBookStmt = null;
		getAPStmt = null;
		checkAPStmt = null;
	}

	public void onReconnect() throws DBConnectException {
		// Statements prepared on the old connection are stale, so they are dropped here and
		// prepareStatements prepares them again on the new one.
		onDisconnect();
		super.onReconnect();
	}
	
	/**
	 * Close failures are logged and swallowed, so one bad statement does not stop the others from
	 * being closed.
	 */
	private void closeStatement(Statement stmt) {
		if (stmt != null) {
			try {
				stmt.close();
			} catch (SQLException e) {
				log.error("Error closing statement", e);
			}
		}
	}
	
	/**
	 * Load all area portfolio settings
	 */
	public Map loadAllAreaPorfolio() {
		// Maps each book name to an AreaPortfolio built from its row; when a book has several
		// rows, only the first one read is kept.
		Map map = new HashMap();

		synchronized (conn) {
			ResultSet rs = null;
			try {
				prepareStatements();
				rs = selectAllStmt.executeQuery();
				while (rs.next()) {
					String bookname = rs.getString("BOOKNAME");
					if (!map.containsKey(bookname)) {
						map.put(bookname, new AreaPortfolio(rs.getString("WSSAREA"), rs.getString("WSSPORTFOLIO")));
					}
				}
			} catch (Exception e) {
				// Any failure, including connection errors from prepareStatements, is rethrown
				// unchecked with the cause attached.
				throw new RuntimeException("Can't load AreaPortfolio info", e);
			} finally {
				closeQuietly(rs);
			}
		}

		return map;
	}

	/**
	 * True when the validation function returns a non-null value; SQL errors are logged and give
	 * false rather than an exception.
	 */
	public boolean checkBook(String book) throws DBConnectException, 
		DBReadException 
	{
	    boolean ret = false;
	    
		synchronized (conn) {
			try {
				prepareStatements();
				checkBookStmt.setString(2, book);
				checkBookStmt.execute();
				ret = checkBookStmt.getString(1) != null;
			} catch (SQLException e) {
				log.error("Error checking book", e);
			}
		}
		
		return ret;
	}

	public AreaPortfolio getAreaPortfolio(String book) throws DBConnectException, DBReadException {
	    
	    AreaPortfolio ret = null;
	    
		synchronized (conn) {
			ResultSet rs = null;
			try {
				prepareStatements();
				getAPStmt.setString(1, book);
				rs = getAPStmt.executeQuery();
				// Only the first matching row is used; with no row the result is null.
				if (rs.next()) {
					ret = new AreaPortfolio(rs.getString("WSSAREA"), rs.getString("WSSPORTFOLIO"));
				}
			} catch (SQLException e) {
				log.error("Error getting area,portfolio", e);
				throw new DBReadException(e);
			} finally {
				closeQuietly(rs);
			}
		}

		return ret;
	}
	
	/**
	 * Returns the book name from the first row matching both area and portfolio, or null when
	 * nothing matches or when an SQL error was logged.
	 */
	public String checkAreaPortfolio(String area, String portfolio) throws DBConnectException, DBReadException {
	    
	    String ret = null;
	    
	    synchronized (conn) {
			ResultSet rs = null;
			try {
				prepareStatements();
				checkAPStmt.setString(1, area);
				checkAPStmt.setString(2, portfolio);
				rs = checkAPStmt.executeQuery();
				if (rs.next()) {
					return rs.getString(1);
				}
			} catch (SQLException e) {
				log.error("Error checking area portfolio", e);
			} finally {
				closeQuietly(rs);
			}
		}
		
		return ret;
	}

	protected void prepareStatements() throws DBConnectException {
		boolean isReconnectRequired = !conn.isConnected(); 
		if (isReconnectRequired) {
			conn.reconnect();
		}
		
		try {
			// The null check on checkBookStmt covers all four statements, because this block
			// prepares them together. After a reconnect all four are prepared again, since the old
			// ones belong to the previous connection.
			if (checkBookStmt == null || isReconnectRequired) {
				Connection c = conn.getConnection();
				checkBookStmt = c.prepareCall(checkBook);
				checkBookStmt.registerOutParameter(1, Types.VARCHAR);
				getAPStmt =  c.prepareStatement(getAP);
				checkAPStmt = c.prepareStatement(checkAP);
				selectAllStmt = c.prepareStatement(selectAll);
			}
		} catch (SQLException ex) {
			throw new DBConnectException (ex);
		}
	}

}
