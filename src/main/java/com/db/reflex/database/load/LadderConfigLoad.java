/*
 * Loads the currency-pair ladder configuration from the spotAdminConfigLadder table and turns each
 * row into a SubLadder, grouping consecutive rows that share a ladder name into LadderGroup
 * objects. Rung and alert arrays are fetched first through LadderRungLoad and LadderAlertLoad as
 * maps keyed by pair, ladder name and sub name, then attached to each SubLadder as its row is
 * read. loadLadders builds a sorted array of groups for one pair pattern, and buildAllLadders
 * builds a map from each pair to its groups across the whole table. The query statements are
 * prepared lazily, cached in fields, locked on the shared connection while used, and retried once
 * after a reconnect when a query fails.
 */
package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.messages.config.LadderAlert;
import com.db.reflex.messages.config.LadderGroup;
import com.db.reflex.messages.config.LadderRung;
import com.db.reflex.messages.config.SubLadder;
import com.db.reflex.reflexIIutils.Status;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * <p/>
 * This class walks the ladders for each currency in collaboration with
 * LadderRungLoad and LadderAlertLoad</p>
 */
public class LadderConfigLoad extends DBBaseLoad {

   private static final Logger log = Utils.getLogger(LadderConfigLoad.class);
   
   /**
    * JDBC column positions, 1-based, matching the order of the select list in
    * getAllLaddersBaseString; reordering that list means renumbering these.
    */
   protected final static int CCYPAIR = 1;
   protected final static int LADDERNAME = 2;
   protected final static int LADDERSUBNAME = 3;
   protected final static int ACTIVEYN = 4;
   protected final static int ALWAYSTRADEABLEYN = 5;
   protected final static int SPREADADJUSTMENT = 6;
   protected final static int ENDDAYS = 7;
   protected final static int ENDTIME = 8;
   protected final static int ENDTIMEZONE = 9;
   protected final static int TEMPORARYYN = 10;
   protected final static int MANUALTRADEABLEYN = 11;
   protected final static int PHI = 12;
   /**
    * ENDTIME is formatted with 'hh24:mi', so it is read back as a string such as "17:00"; the
    * where clauses are appended by the three query strings below.
    */
   protected final static String getAllLaddersBaseString = "select "
      + "l.CCYPAIR, l.LADDERNAME, l.LADDERSUBNAME, l.ACTIVEYN,\n"
      + "l.ALWAYSTRADEABLEYN, l.SPREADADJUSTMENT, l.ENDDAYS,\n"
      + "to_char(l.ENDTIME,'hh24:mi') endTime, endTimeZone,\n"
      + "l.temporaryyn, l.ManualTradeableYN, l.PHI\n"
      + "from spotAdminConfigLadder l";
   /**
    * Binds pair pattern, ladder name pattern and temporaryYN in that order, and returns only
    * active rows.
    */
   protected final static String getCurrentLaddersString = getAllLaddersBaseString + "\n"
      + "where l.CcyPair like ?\n"
      + "and l.laddername like ?\n"
      + "and l.activeYN='Y'\n"
      + "and l.temporaryYN=?\n"
      + "order by ccyPair,LadderName,ladderSubName";
   /**
    * Unlike the current-ladders query this one does not filter on activeYN, so inactive
    * sub-ladders are returned too; it binds four parameters: pair, ladder, sub name and
    * temporaryYN.
    */
   protected final static String getLaddersString = getAllLaddersBaseString + "\n"
      + "where CcyPair like ?\n"
      + "and laddername like ?\n"
      + "and laddersubname like ?\n"
      + "and l.temporaryYN=?\n"
      + "order by ccyPair,LadderName,ladderSubName";
   /**
    * Every pair in the table, filtered only by temporaryYN; the order by clause is what lets
    * buildAllLadders detect group and pair boundaries from consecutive rows.
    */
   protected final static String getAllLaddersString = getAllLaddersBaseString + "\n"
      + "where l.temporaryYN=?\n"
      + "order by ccyPair,LadderName,ladderSubName";
   /**
    * Statements are created on first use by the matching accessor methods and cleared by
    * onReconnect.
    */
   private PreparedStatement getAllLadders;
   private PreparedStatement getCurrentLadders;
   private PreparedStatement getLadders;
   /**
    * Both helper loaders share this loader's connection and are queried before the ladder rows so
    * each row can find its rungs and alerts by key.
    */
   protected LadderAlertLoad alertLoader;
   protected LadderRungLoad rungLoader;

   /**
    * constructor
    *
    * @param conn The DBConnection
    * @throws DBConnectException
    */
   public LadderConfigLoad(final DBConnection conn) throws DBConnectException {
      super(conn);
      alertLoader = new LadderAlertLoad(conn);
      rungLoader = new LadderRungLoad(conn);
   }

   /**
    * Drops the prepared statements so they are recreated on the new connection
    *
    * @throws DBConnectException
    */
   @Override
   public void onReconnect() throws DBConnectException {
      // Only the three statement fields are cleared here; the helper loaders are left to the
      // superclass and their own handling.
      getAllLadders = null;
      getCurrentLadders = null;
      getLadders = null;
      super.onReconnect();
   }

   /**
    * Passing false binds temporaryYN='Y', so this overload loads the temporary ladders.
    */
   public LadderGroup[] loadLadders(final String ccyPair)
      throws DBConnectException, DBReadException {
      return loadLadders(ccyPair, false);
   }

   /**
    * Loads the ladder groups of a currency pair, sorted
    *
    * @param ccyPair
    * @param permanent
    * @return
    * @throws DBConnectException
    * @throws DBReadException
    */
   public synchronized LadderGroup[] loadLadders(final String ccyPair, boolean permanent)
      throws DBConnectException, DBReadException {
      // The ladder query's statement is shared, and executing it again closes the result set
      // read here, so one load of this loader runs at a time.
      // Maps ladder name to its LadderGroup. Ladder names are unique per pair, because the query
      // filters on one ccyPair pattern.
      HashMap groupMap = new HashMap();
      // Both maps are complete before the ladder query runs, because each row looks up its arrays
      // by key while the result set is being walked.
      Map allRungs = rungLoader.buildRungs(ccyPair, permanent);
      Map allAlerts = alertLoader.buildAllAlerts(ccyPair, permanent);
      // Uses "%" for ladder and sub name, so inactive sub-ladders are included and activeLadder is
      // chosen below from their ActiveYN flags.
      ResultSet rs = getLaddersData(ccyPair, permanent);
      String ladderGroupName = null;
      boolean manualTradeable = false;
      LadderGroup group = null;
      double spreadAdjustment = 0;
      ArrayList subLadders = new ArrayList();
      int activeLadder = 0;
      int subIndex = 0;
      try {
         boolean hasRows = false;
         while (rs.next()) {
            hasRows = true;
            String groupName = rs.getString(LADDERNAME);
            // Rows arrive ordered by ladder name, so a changed name means the previous group is
            // complete; for rows A-1, A-2, B-1 group A is emitted with two sub-ladders when B-1 is
            // read.
            if (null != ladderGroupName
               && !groupName.equals(ladderGroupName)) {
               SubLadder[] ladders = (SubLadder[])subLadders.toArray(
                  new SubLadder[subLadders.size()]);
               group = new LadderGroup(ladderGroupName, activeLadder,
                  manualTradeable, spreadAdjustment, ladders);
               groupMap.put(ladderGroupName, group);
               // The list is reused across groups, which works because toArray above has already
               // copied its contents into the new array.
               subLadders.clear();
               subIndex = 0;
               activeLadder = 0;
            }
            ladderGroupName = groupName;
            String ladderSubName = rs.getString(LADDERSUBNAME);
            // Alerts and rungs are keyed by the plain concatenation ccyPair + ladder name + sub
            // name, which must match the keys built by LadderAlertLoad and LadderRungLoad. A
            // missing key gives an empty array, as in buildAllLadders.
            LadderAlert[] alerts = (LadderAlert[])allAlerts.get(ccyPair + groupName + ladderSubName);
            LadderRung[] rungs = (LadderRung[])allRungs.get(ccyPair + groupName + ladderSubName);
            if (null == alerts) {
               alerts = new LadderAlert[0];
            }
            if (null == rungs) {
               rungs = new LadderRung[0];
            }
            spreadAdjustment = rs.getDouble(SPREADADJUSTMENT);
            // Only an exact "Y" counts as true, and a null column value makes equals throw before
            // the sub-ladder is built.
            boolean alwaysTradeable =
               rs.getString(ALWAYSTRADEABLEYN).equals("Y");
            String endDays = rs.getString(ENDDAYS);
            String endTime = rs.getString(ENDTIME);
            String endTimeZone = rs.getString(ENDTIMEZONE);
            // Like the spread adjustment, this ends up as the value from the group's last row when
            // the group is emitted.
            manualTradeable = rs.getString(MANUALTRADEABLEYN).equals("Y");
            // A missing end time is only logged; the sub-ladder is still built with the null
            // value.
            if (Utils.isNull(endTime)) {
               log.warn("null endTime loaded for " + ccyPair + ","
                  + ladderGroupName + "-" + ladderSubName);
            }
            boolean active = rs.getString(ACTIVEYN).equals("Y");
            double phi = rs.getDouble(PHI);
            SubLadder subLadder = new SubLadder(groupName, ladderSubName,
               active, alwaysTradeable, endDays, endTime,
               endTimeZone, phi, alerts, rungs);
            subLadders.add(subLadder);
            // activeLadder holds the index of the last active sub-ladder in the group, or 0 if
            // none is active, since it is reset with subIndex.
            if (active) {
               // For a group with sub-ladders 0 inactive, 1 active and 2 active, the group is
               // built with activeLadder 2.
               activeLadder = subIndex;
            }
            subIndex++;
         }
         // The last group is never closed inside the loop, so it is emitted here; with no rows the
         // map stays empty and an empty array is returned.
         if (hasRows) {
            SubLadder[] ladders = (SubLadder[])subLadders.toArray(
               new SubLadder[subLadders.size()]);
            group = new LadderGroup(ladderGroupName, activeLadder,
               manualTradeable, spreadAdjustment, ladders);
            groupMap.put(ladderGroupName, group);
         }
         LadderGroup[] ladderGroups =
            (LadderGroup[])groupMap.values().toArray(
            new LadderGroup[groupMap.size()]);
         // Ordering comes from LadderGroup's natural ordering, since the HashMap values come out
         // in no fixed order.
         Arrays.sort(ladderGroups);
         return ladderGroups;
      } catch (SQLException ex) {
         throw new DBReadException(ex);
      } finally {
         // Runs on success and on SQLException, so the result set is closed even when a
         // DBReadException is thrown.
         close(rs);
      }
   }

   /**
    * Calls and does the actual work for getAllCurrentLadders
    *
    * @param ccyPair
    * @return
    * @throws DBConnectException
    */
   protected ResultSet getCurrentLaddersData(final String ccyPair, final boolean permanent)
      throws DBConnectException {
      // "%" as the LIKE pattern matches every ladder name for the pair.
      return getCurrentLaddersData(ccyPair, "%", permanent);
   }

   /**
    * Calls and does the actual work for getAllCurrentLadders
    *
    * @param ccyPair
    * @param ladderName
    * @return
    * @throws DBConnectException
    */
   protected ResultSet getCurrentLaddersData(final String ccyPair,
                                             final String ladderName, final boolean permanent)
      throws DBConnectException {
      // Binding parameters and executing the shared statement happen under the connection lock, so
      // other code locking conn cannot rebind it between these steps.
      synchronized (conn) {
         try {
            getCurrentLadders().setString(1, ccyPair);
            getCurrentLadders().setString(2, ladderName);
            // The flag is inverted: permanent true binds temporaryYN 'N', false binds 'Y'.
            getCurrentLadders().setString(3, permanent ? "N" : "Y");
            return getCurrentLadders().executeQuery();
         } catch (SQLException e) {
            try {
               log.warn("SQLException.  Reconnecting.", e);
               // isConnected(true) may reconnect. If the connection cannot be restored, the first
               // failure is thrown as a DBConnectException.
               if (!conn.isConnected(true)) {
                  throw new DBConnectException(e);
               } else {
                  // Parameters are bound again because the accessor may return a newly prepared
                  // statement if the field was cleared during the reconnect.
                  getCurrentLadders().setString(1, ccyPair);
                  getCurrentLadders().setString(2, ladderName);
                  getCurrentLadders().setString(3, permanent ? "N" : "Y");
                  return getCurrentLadders().executeQuery();
               }
            } catch (SQLException retryEx) {
               // A failure on the retry is wrapped on its own, so at most one retry is made per
               // call.
               throw new DBConnectException(retryEx);
            }
         }
      }
   }

   /**
    *
    * Calls and does the actual work for getAllLadders
    *
    * @return
    * @throws DBConnectException
    */
   protected ResultSet getAllLaddersData(boolean permanent)
      throws DBConnectException {
      synchronized (conn) {
         try {
            // Single placeholder, the inverted permanent flag; the retry path below follows the
            // same reconnect-and-retry rule as getCurrentLaddersData.
            getAllLadders().setString(1, permanent ? "N" : "Y");
            return getAllLadders().executeQuery();
         } catch (SQLException e) {
            try {
               log.warn("SQLException.  Reconnecting.", e);
               if (!conn.isConnected(true)) {
                  throw new DBConnectException(e);
               } else {
                  getAllLadders().setString(1, permanent ? "N" : "Y");
                  return getAllLadders().executeQuery();
               }
            } catch (SQLException retryEx) {
               throw new DBConnectException(retryEx);
            }
         }
      }
   }

   /**
    * Prepares the statement on the current connection the first time it is asked for and returns
    * the cached one afterwards; a prepare failure becomes a DBConnectException.
    */
   protected PreparedStatement getLadders()
      throws DBConnectException {
      if (null == getLadders) {
         try {
            getLadders = conn.getConnection().prepareStatement(
               getLaddersString);
         } catch (SQLException ex) {
            throw new DBConnectException(ex);
         }
      }
      return getLadders;
   }

   /**
    * Same lazy preparation as getLadders, for the all-pairs query.
    */
   protected PreparedStatement getAllLadders()
      throws DBConnectException {
      if (null == getAllLadders) {
         try {
            getAllLadders = conn.getConnection().prepareStatement(
               getAllLaddersString);
         } catch (SQLException ex) {
            throw new DBConnectException(ex);
         }
      }
      return getAllLadders;
   }

   /**
    * Same lazy preparation, for the active-only query.
    */
   protected PreparedStatement getCurrentLadders()
      throws DBConnectException {
      if (null == getCurrentLadders) {
         try {
            getCurrentLadders = conn.getConnection().prepareStatement(
               getCurrentLaddersString);
         } catch (SQLException ex) {
            throw new DBConnectException(ex);
         }
      }
      return getCurrentLadders;
   }

   /**
    * Does the actual work for getLadders
    *
    * @param ccyPair
    * @param ladderName
    * @param ladderSubName
    * @return
    * @throws DBConnectException
    */
   protected ResultSet getLaddersData(final String ccyPair,
                                      final String ladderName, final String ladderSubName, final boolean permanent)
      throws DBConnectException {
      synchronized (conn) {
         // This local shadows the field of the same name, which is why the retry path writes
         // this.getLadders explicitly.
         PreparedStatement getLadders = null;
         try {
            getLadders = getLadders();
         } catch (DBConnectException e) {
            log.warn("ConnectionDied reconnecting", e);
            conn.isConnected(true);
            getLadders = getLadders();
         }       
         try {
            // Four placeholders in order: pair, ladder name, sub name, then temporaryYN from the
            // inverted permanent flag.
            getLadders.setString(1, ccyPair);
            getLadders.setString(2, ladderName);
            getLadders.setString(3, ladderSubName);
            getLadders.setString(4, permanent ? "N" : "Y");
            return getLadders().executeQuery();
         } catch (SQLException e) {
            try {
               log.warn("SQLException.  Reconnecting.", e);
               if (!conn.isConnected(true)) {
                  throw new DBConnectException(e);
               } else {
                  // Clearing the field forces the retry to prepare a new statement on the restored
                  // connection instead of reusing the one that just failed.
                  this.getLadders = null;
                  getLadders = getLadders();
                  getLadders.setString(1, ccyPair);
                  getLadders.setString(2, ladderName);
                  getLadders.setString(3, ladderSubName);
                  getLadders.setString(4, permanent ? "N" : "Y");
                  return getLadders().executeQuery();
               }
            } catch (SQLException retryEx) {
               throw new DBConnectException(retryEx);
            }
         }
      }
   }

   /**
    * Does the actual work for getLadders
    *
    * @param ccyPair
    * @param ladderName
    * @return
    * @throws DBConnectException
    */
   protected ResultSet getLaddersData(final String ccyPair,
                                      final String ladderName, final boolean permanent)
      throws DBConnectException {
      // Matches every sub name of the given ladder.
      return getLaddersData(ccyPair, ladderName, "%", permanent);
   }

   /**
    * Does the actual work for getLadders
    *
    * @param ccyPair
    * @return
    * @throws DBConnectException
    */
   protected ResultSet getLaddersData(final String ccyPair, final boolean permanent)
      throws DBConnectException {
      // Matches every ladder and sub name of the pair; this is the form used by loadLadders.
      return getLaddersData(ccyPair, "%", "%", permanent);
   }

   /**
    * Builds the data representing all ladders in a hashmap <br/>
    * Mappings Look Like: <br/>
    * Key: ccyPair,value: LadderGroup[]
    *
    * @return
    * @throws DBConnectException
    * @throws DBReadException
    */
   public Map buildAllLadders() throws DBConnectException, DBReadException {
      // Defaults to the temporary ladders, as the loadLadders overload does.
      return buildAllLadders(false);
   }
   
   /**
    * Builds the data representing all ladders in a hashmap <br/>
    * Mappings Look Like: <br/>
    * Key: ccyPair,value: LadderGroup[]
    *
    * @return
    * @throws DBConnectException
    * @throws DBReadException
    */
   public Map buildAllLadders(boolean permanent) throws DBConnectException, DBReadException {
      // Walks the whole table once, keeping the current pair and group in these variables and
      // flushing them when the sorted rows move to a new group or pair.
      Map result = new HashMap();
      String ccyPair = null;
      String ladderGroupName = null;
      boolean manualTradeable = false;
      LadderGroup group = null;
      double spreadAdjustment = 0;
      ArrayList ladderGroupList = new ArrayList();
      ArrayList subLadders = new ArrayList();
      int activeLadder = 0;
      int subIndex = 0;
      // A null pair is passed so the helper loaders build their maps for all pairs, not one.
      Map allRungs = rungLoader.buildRungs(null, permanent);
      Map allAlerts = alertLoader.buildAllAlerts(null, permanent);
      ResultSet rs = null;
      try {
         // The status is pushed before loading and popped in the finally block, so the previous
         // status is restored even if the read fails.
         Status.pushStatus();
         Status.set("loading ConfigLadder", 500);
         rs = getAllLaddersData(permanent);
         Status.set("processing ConfigLadder", 1000);
         while (rs.next()) {
            String ccyPairTemp = rs.getString("CcyPair");
            String groupName = rs.getString("LadderName");
            // A pair change also closes the group, because the same ladder name can follow under
            // the next pair; rows EURUSD-A then GBPUSD-A give two separate groups.
            if (null != ladderGroupName &&
               (!groupName.equals(ladderGroupName)
               || !ccyPairTemp.equals(ccyPair))) {
               SubLadder[] ladders = (SubLadder[])subLadders.toArray(
                  new SubLadder[subLadders.size()]);
               group = new LadderGroup(ladderGroupName, activeLadder, 
                  manualTradeable, spreadAdjustment, ladders);
               ladderGroupList.add(group);
               subLadders.clear();
               subIndex = 0;
               activeLadder = 0;
            }
            // This runs after the group flush above, so the group just closed lands in the old
            // pair's list before that list is stored and cleared.
            if (null != ccyPair && !ccyPairTemp.equals(ccyPair)) {
               LadderGroup[] ladderGroups = (LadderGroup[])ladderGroupList
                  .toArray(new LadderGroup[ladderGroupList.size()]);
               result.put(ccyPair, ladderGroups);
               ladderGroupList.clear();
            }
            ladderGroupName = groupName;
            // The current pair is updated only after both flushes, since they compare against and
            // store under the previous pair.
            ccyPair = ccyPairTemp;
            String ladderSubName = rs.getString("LadderSubName");
            // The lookup key is built from the row's own pair, so rungs and alerts match per pair
            // across the whole table.
            LadderAlert[] alerts = (LadderAlert[])allAlerts.get(ccyPair + groupName + ladderSubName);
            LadderRung[] rungs = (LadderRung[])allRungs.get(ccyPair + groupName + ladderSubName);
            if (null == alerts) {
               alerts = new LadderAlert[0];
            }
            if (null == rungs) {
               rungs = new LadderRung[0];
            }
            boolean alwaysTradeable =
               rs.getString("alwaysTradeableYN")
               .equals("Y");
            // This column is read by position while its neighbours are read by label; both depend
            // on the select list in getAllLaddersBaseString.
            manualTradeable = rs.getString(MANUALTRADEABLEYN).equals("Y");
            String endDays = rs.getString("EndDays");
            String endTime = rs.getString("EndTime");
            String endTimeZone = rs.getString("EndTimeZone");
            if (Utils.isNull(endTime)) {
               log.warn("null endTime loaded for " + ccyPairTemp + ","
                  + ladderGroupName + "-" + ladderSubName);
            }
            boolean active = rs.getString("ActiveYN").equals("Y");
            // Here the spread adjustment is taken from the group's first row and then from active
            // rows, while the per-pair loader takes it from the last row of the group.
            if (active || 0 == subIndex) {
               spreadAdjustment = rs.getDouble("SpreadAdjustment");
            }
            double phi = rs.getDouble(PHI);
            SubLadder subLadder = new SubLadder(groupName, ladderSubName,
               active, alwaysTradeable, endDays, endTime,
               endTimeZone, phi, alerts, rungs);
            subLadders.add(subLadder);
            // As in loadLadders, the index of the last active sub-ladder wins, and 0 is kept when
            // none is active.
            if (active) {
               activeLadder = subIndex;
            }
            subIndex++;
         }
         // The final group and pair are emitted after the loop, when at least one row was read.
         if (null != ccyPair) {
            SubLadder[] ladders = (SubLadder[])subLadders.toArray(
               new SubLadder[subLadders.size()]);
            group = new LadderGroup(ladderGroupName, activeLadder, manualTradeable,
               spreadAdjustment, ladders);
            ladderGroupList.add(group);

            LadderGroup[] ladderGroups = (LadderGroup[])ladderGroupList.toArray(
               new LadderGroup[ladderGroupList.size()]);
            result.put(ccyPair, ladderGroups);
         }
         // With no rows the returned map is empty.
         return result;
      } catch (SQLException ex) {
         throw new DBReadException(ex);
      } finally {
         // rs stays null if the query itself threw, so there is nothing to close in that case.
         if (rs != null) {
            close(rs);
         }
         Status.popStatus();
      }
   }
}
