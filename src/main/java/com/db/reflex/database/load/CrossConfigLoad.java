/*
 * Loads cross-rate settings from SpotAdminConfigCross, where each pair is described by two source
 * pairs with their price sources, an operation, a percentage and an adjustment. loadCross reads
 * one pair and loadAll reads the whole table. buildAllCrosses turns loadAll's array into a map
 * keyed by pair, which CcyConfigLoad uses for lookups. Progress is reported through Status, with
 * buildAllCrosses and loadAll each pushing and popping their own level.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.messages.config.CrossConfig;
import com.db.reflex.reflexIIutils.Status;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Facilitates loading of Cross configuration
 */
public class CrossConfigLoad extends DBBaseLoad {

	protected static final String getAllConfigCrossString =
		"Select CcyPair,PriceSource1,CcyPair1,PriceSource2,CcyPair2,Operation,Percentage,CrossAdjustment"
		+ " from SpotAdminConfigCross";

	protected static final String getConfigCrossString =
		"Select CcyPair,PriceSource1,CcyPair1,PriceSource2,CcyPair2,Operation,Percentage,CrossAdjustment"
		+ " from SpotAdminConfigCross where ccyPair=?";

	/**
	 * Constructor for CrossConfigLoad.
	 */
	public CrossConfigLoad(DBConnection conn) throws DBConnectException {
		super(conn);
	}

	/**
	 * Returns null when the pair has no cross row; if there are several rows, only the first is
	 * used.
	 */
	public CrossConfig loadCross (String ccyPair)
		throws DBConnectException, DBReadException
	{
		try {
			execute(getConfigCrossString, new String[] {ccyPair});
			
			if (!resultSet.next()) {
				return null;
			}
			
			CrossConfig conf = new CrossConfig();
				
			conf.setCcyPair(resultSet.getString("ccyPair"));
			conf.setPriceSource1(resultSet.getString("priceSource1"));
			conf.setCcyPair1(resultSet.getString("ccyPair1"));
			conf.setPriceSource2(resultSet.getString("priceSource2"));
			conf.setCcyPair2(resultSet.getString("ccyPair2"));
			// The operation is stored as a boolean: exactly "DIV" gives true, and any other text
			// gives false.
			conf.setOperation(resultSet.getString("operation").equals("DIV"));
			conf.setPercentage(resultSet.getDouble("percentage"));
			conf.setAdjustment(resultSet.getDouble("crossAdjustment"));
		
			return conf;
		} catch (SQLException ex) {
			throw new DBReadException(ex);
		} finally {
			close();
		}
	}

	/**
	 * Keys are the pair read back from each row; if two rows share a pair, the later one in the
	 * array replaces the earlier.
	 */
	public Map buildAllCrosses ()
		throws DBConnectException, DBReadException
	{
		try {
			Status.pushStatus();
		
			Status.set("loading crosses", 150); 
	
			// loadAll pushes its own status level inside this one, so its messages nest under
			// "loading crosses" and are popped before the map is built.
			CrossConfig crosses[] = loadAll();
			
			HashMap result = new HashMap();
			
			Status.set("creating crosses map", 10); 
	
			for (int i = 0; i < crosses.length; i++) {
				result.put(crosses[i].getCcyPair(), crosses[i]);
			}
	
			return result;
		} catch (DBConnectException ex) {
			throw ex;
		} catch (DBReadException ex) {
			throw ex;
		} finally {
			Status.popStatus();
		}
	}

	public CrossConfig[] loadAll ()
		throws DBConnectException, DBReadException
	{
		List crosses = new ArrayList();

		try {		
			Status.pushStatus();
			Status.set("loading ConfigCross", 150); 

			execute(getAllConfigCrossString, new String[] {});
			
			Status.set("processing ConfigCross", 200); 
			
			while (resultSet.next()) {
				CrossConfig conf = new CrossConfig();
				
				conf.setCcyPair(resultSet.getString("ccyPair"));
				conf.setPriceSource1(resultSet.getString("priceSource1"));
				conf.setCcyPair1(resultSet.getString("ccyPair1"));
				conf.setPriceSource2(resultSet.getString("priceSource2"));
				conf.setCcyPair2(resultSet.getString("ccyPair2"));
				conf.setOperation(resultSet.getString("operation").equals("DIV"));
				conf.setPercentage(resultSet.getDouble("percentage"));
				conf.setAdjustment(resultSet.getDouble("crossAdjustment"));
		
				crosses.add(conf);
			}
			
			// The array keeps the database order, since the query has no order by; it is empty
			// when the table is.
			return (CrossConfig[]) crosses.toArray(new CrossConfig[crosses.size()]);

		} catch (SQLException ex) {
			throw new DBReadException(ex);
		} finally {
			close();
			Status.popStatus();
		}
	}
}
