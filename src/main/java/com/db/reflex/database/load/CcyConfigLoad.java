/*
 * Reads per-currency-pair settings from SpotAdminConfig and combines them into CcyConfig objects,
 * adding ladder groups from LadderConfigLoad and cross settings from CrossConfigLoad, both built
 * on the same DBConnection. getCcyConfig fetches one pair and issues a separate query through each
 * helper. loadAll first builds whole-table maps from both helpers, then joins them by pair while
 * walking the main result set. The permanent flag selects rows by temporaryYN: true reads "N" rows
 * and false reads "Y" rows, and the overloads without it default to false.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.messages.config.CcyConfig;
import com.db.reflex.messages.config.CrossConfig;
import com.db.reflex.messages.config.LadderGroup;
import com.db.reflex.reflexIIutils.Status;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Facilitates loading of Ccy configuration
 */
public class CcyConfigLoad extends DBBaseLoad {
	/**
	 * Shared column list for both queries; ValueDate comes back as text in dd-mon-yyyy form rather
	 * than as a date, which is why it is read with getString.
	 */
	protected static final String getAllCcyConfigBaseString =
		"select CcyPair,EnteredBy,to_char(ValueDate, 'dd-mon-yyyy') ValueDate,PriceSource,Owner," +
		"ManualTradeableYN,ManualShade,DisplayDecimals,TickSize,RoundingTicks, temporaryYN, " +
		"minForwardPoints, maxForwardPoints " +
		"from SpotAdminConfig";

	protected static final String getCCYConfigString =
		getAllCcyConfigBaseString + 
		" where ccyPair=?\nand temporaryyn=?";

	protected static final String getAllCcyConfigString =
		getAllCcyConfigBaseString + 
		" where temporaryyn=? order by CcyPair";

	protected static final String getCcyConfigChangeIdString =
		"SELECT  ReflexConfigChangeID_Seq.NEXTVAL changeId\n" +
		"FROM    dual";

	/**
	 * Helper loaders created by the public constructor on the same connection; the protected
	 * no-argument constructor leaves both null.
	 */
	protected LadderConfigLoad ladderLoad;
	protected CrossConfigLoad crossLoad;

	public CcyConfigLoad(DBConnection conn) throws DBConnectException {
		super(conn);
		ladderLoad = new LadderConfigLoad(conn);
		crossLoad = new CrossConfigLoad(conn);
	}

	protected CcyConfigLoad () {
	}

	/**
	 * Reads the next value of ReflexConfigChangeID_Seq from dual, so each call advances the
	 * sequence and returns its new value as a long.
	 */
	public long getCcyConfigChangeId () throws DBConnectException, DBReadException {
		try {
			execute(getCcyConfigChangeIdString, new String[] {});
			resultSet.next();
			return resultSet.getLong("changeId");

		} catch (SQLException ex) {
			throw new DBReadException (ex);
		} finally {
			close(resultSet);
		}
	}

	public CcyConfig getCcyConfig (String ccyPair) throws DBConnectException, DBReadException {
		return getCcyConfig(ccyPair, false);
	}

	/**
	 * Ladders are loaded with the same permanent flag as the main row, but the cross is looked up
	 * by pair alone, without any temporary/permanent distinction.
	 */
	public CcyConfig getCcyConfig (String ccyPair, boolean permanent)
		throws DBConnectException, DBReadException
	{
			try {
				execute(getCCYConfigString, new String[] {ccyPair, permanent ? "N" : "Y"});
				resultSet.next();
				
				String enteredBy = resultSet.getString("EnteredBy");
				String valueDate = resultSet.getString("ValueDate");
				String priceSource = resultSet.getString("PriceSource");
				// Only an exact "Y" counts as tradeable; "N" or any other text gives false.
				boolean manualTradeable = resultSet.getString("ManualTradeableYN").equals("Y");
				double manualShade = resultSet.getDouble("ManualShade");
				int displayDecimals = resultSet.getInt("DisplayDecimals");
				String owner = resultSet.getString("Owner");
				double tickSize = resultSet.getDouble("TickSize");
				double roundingTicks = resultSet.getDouble("RoundingTicks");
				// minForwardPoints decides whether forward points are set at all: getDouble
				// returns 0 for NULL, so wasNull is the only way to tell an absent limit from a
				// zero one. When it is NULL the flag stays false and maxForwardPoints stays 0
				// without being read.
				boolean forwardPointsSpecified = false;
				double maxForwardPoints = 0;
				double minForwardPoints = resultSet.getDouble("minForwardPoints");
				if (!resultSet.wasNull()) {
					forwardPointsSpecified = true;
					maxForwardPoints = resultSet.getDouble("maxForwardPoints");
				}
					
				LadderGroup[] ladders = this.ladderLoad.loadLadders(ccyPair, permanent);

				CrossConfig cross = this.crossLoad.loadCross(ccyPair);
				
				return new CcyConfig (0, ccyPair, enteredBy, valueDate, priceSource, owner,
						manualTradeable, manualShade, tickSize, roundingTicks,
						displayDecimals, minForwardPoints, maxForwardPoints,
						forwardPointsSpecified, ladders, cross);

			} catch (SQLException ex) {
				throw new DBReadException (ex);
			} finally {
				close (resultSet);
			}
	}

	public CcyConfig[] loadAll () throws DBConnectException, DBReadException {
		return loadAll(false);
	}

	/**
	 * Both maps are built before the main query, so each pair costs a map lookup instead of two
	 * more queries; a pair missing from a map gets null ladders or a null cross.
	 */
	public CcyConfig[] loadAll (boolean permanent) throws DBConnectException, DBReadException {

		List configs = new ArrayList();

		Map laddersData = this.ladderLoad.buildAllLadders(permanent);
		Map crossData = this.crossLoad.buildAllCrosses();

		try {
			// pushStatus here and popStatus in finally bracket the progress messages, so the
			// caller's status is restored whether the load succeeds or fails.
			Status.pushStatus();
			Status.set("loading Config", 300); 

			String enteredBy, valueDate, priceSource, owner;
			double manualShade, tickSize, minForwardPoints, roundingTicks, maxForwardPoints;
			int displayDecimals;
			boolean manualTradeable;

			execute(getAllCcyConfigString, new String[] {permanent ? "N" : "Y"});

			Status.set("processing Config", 1000); 

			while (resultSet.next()) {
				String ccyPair = resultSet.getString("CcyPair");
				enteredBy = resultSet.getString("EnteredBy");
				valueDate = resultSet.getString("ValueDate");
				priceSource = resultSet.getString("PriceSource");
				owner = resultSet.getString("Owner");
				manualTradeable = resultSet.getString("ManualTradeableYN").equals("Y");
				manualShade = resultSet.getDouble("ManualShade");
				displayDecimals = resultSet.getInt("DisplayDecimals");
				tickSize = resultSet.getDouble("TickSize");
				roundingTicks = resultSet.getDouble("RoundingTicks");
				boolean forwardPointsSpecified = false;
				maxForwardPoints = 0;
				minForwardPoints = resultSet.getDouble("minForwardPoints");
				if (!resultSet.wasNull()) {
					forwardPointsSpecified = true;
					maxForwardPoints = resultSet.getDouble("maxForwardPoints");
				}

				LadderGroup[] ladders = (LadderGroup[]) laddersData.get(ccyPair);

				CrossConfig cross = (CrossConfig) crossData.get(ccyPair);
	
				CcyConfig conf =
					new CcyConfig(0, ccyPair, enteredBy, valueDate, priceSource,
							owner, manualTradeable, manualShade, tickSize, roundingTicks,
							displayDecimals, minForwardPoints, maxForwardPoints,
							forwardPointsSpecified, ladders, cross);
				configs.add(conf);
			}

			// Rows arrive ordered by CcyPair, so the array is in pair order; with no matching rows
			// it is empty.
			return (CcyConfig[]) configs.toArray(new CcyConfig[configs.size()]);

		} catch (SQLException ex) {
			throw new DBReadException (ex);
		} finally {
			close();
			Status.popStatus();
		}
	}
}
