/*
 * Loads price-blend settings from SPOTADMINCONFIGBLEND and turns them into BlendConfig objects.
 * Each row becomes one BlendSource that carries a single price source. Rows that share a currency
 * pair and blend name are gathered into one BlendConfig. That config's invert and minimum spreads
 * come from the first row of its group that is read. One method loads a single pair and blend
 * name, and the other loads every blend. Both close the load in a finally block.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.messages.config.BlendConfig;
import com.db.reflex.messages.config.BlendSource;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

public class BlendConfigLoad extends DBBaseLoad
{
	protected static final String getConfigBlendString = "Select ccyPair, blendname, pricesource, invertSpread, minimumSpread from SPOTADMINCONFIGBLEND where ccyPair=? and blendname=?";
	protected static final String getAllConfigBlendString = "Select ccyPair, blendname, pricesource, invertSpread, minimumSpread from SPOTADMINCONFIGBLEND";
	
	public BlendConfigLoad(DBConnection _conn) throws DBConnectException
	{
		super(_conn);
	}
	
	public BlendConfig loadBlend(String ccyPair, String blendName) throws DBConnectException, DBReadException
	{
		try
		{
			execute(getConfigBlendString, new String[]{ ccyPair, blendName });

			BlendConfig bc = null;
			// Every matching row adds a source, but the spread values on later rows are ignored
			// because the config is built only once.
			while (resultSet.next())
			{
				String source = resultSet.getString("pricesource"); 
				String name = resultSet.getString("blendname"); 
				double invertSpread = resultSet.getDouble("invertSpread");
				double minimumSpread = resultSet.getDouble("minimumSpread");
				
				BlendSource bs = new BlendSource();
				bs.setCcyPair(ccyPair);
				// The blend currency is set to the target pair itself, so each source prices the
				// same pair directly.
				bs.setBlendCcy1(ccyPair);
				bs.setBlendSource1(source); // there is no source2
				// no need for 2nd ccypair for current blends
				
				if (null == bc)
				{
					bc = new BlendConfig();
					bc.setCcyPair(ccyPair);
					bc.setBlendName(name);
					bc.setInvertSpread(invertSpread);
					bc.setMinSpread(minimumSpread);
				}
				bc.addCalcConf(bs);
			}
			// Returns null when no row matches the pair and blend name.
			return bc;
		} catch (SQLException e) {
			throw new DBReadException(e);
		}
		finally
		{
			close();
		}
	}

	public BlendConfig[] loadAll() throws DBConnectException, DBReadException
	{
		try
		{
			// The query has no placeholders, so the parameter array is empty.
			execute(getAllConfigBlendString, new String[]{ });

			Map/*<BlendConfig.key,BlendConfig>*/ blendConfigByKey = new HashMap();
			while (resultSet.next())
			{
				String ccyPair = resultSet.getString("ccyPair");
				String blendName = resultSet.getString("blendname"); 
				String source = resultSet.getString("pricesource"); 
				double invertSpread = resultSet.getDouble("invertSpread");
				double minimumSpread = resultSet.getDouble("minimumSpread");
				
				BlendSource bs = new BlendSource();
				bs.setCcyPair(ccyPair);
				bs.setBlendCcy1(ccyPair);
				bs.setBlendSource1(source); // there is no source2
				// no need for 2nd ccypair for current blends
				
				BlendConfig bc = (BlendConfig) blendConfigByKey.get(BlendConfig.generateKey(ccyPair,blendName));
				// Rows are grouped by the key built from pair and blend name. For example, rows
				// (EURUSD, A, src1), (EURUSD, A, src2) and (GBPUSD, A, src1) give two configs, and
				// the EURUSD one holds two sources.
				if (null == bc)
				{
					bc = new BlendConfig();
					bc.setCcyPair(ccyPair);
					bc.setBlendName(blendName);
					bc.setInvertSpread(invertSpread);
					bc.setMinSpread(minimumSpread);
					blendConfigByKey.put(bc.getKey(), bc);
				}
				bc.addCalcConf(bs);
			}
			// The array follows HashMap iteration order, not the order the rows were read.
			return (BlendConfig[]) blendConfigByKey.values().toArray(new BlendConfig[0]);
		} catch (SQLException ex) {
			throw new DBReadException(ex);
		}
		finally
		{
			close();
		}
	}
}
