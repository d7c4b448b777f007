package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.messages.config.LadderRung;
import com.db.reflex.reflexIIutils.Status;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Loads ladder rungs from spotAdminConfigLadderRung, either for one ccypair/ladder/sub-ladder as
 * an array or for many ladders as a map keyed by the concatenated names.
 */
public class LadderRungLoad
extends DBBaseLoad
{
    private static final Logger log = Utils.getLogger(LadderRungLoad.class);
    /**
     * The index of the column holding the enabledYN flag
     */
    protected static final int ENABLEDYN = 1;
    /**
     * The index of the column holding the MaxTradingLimit
     */
    protected static final int MAXTRADINGLIMIT = 2;
    /**
     * The index of the column holding the MinSpread
     */
    protected static final int MINSPREAD = 3;
    /**
     * The index of the column holding the MaxSpread
     */
    protected static final int MAXSPREAD = 4;
    /**
     * The index of the column holding the book for this rung
     */
    protected static final int BOOK =5;
    /**
     * temporary column index
     */
    protected static final int TEMPORARYYN=6;
    /**
     * CCYpair index.
     */
    protected static final int CCYPAIR=7;
    /**
     * The index of the column holding the ladderName. These indices are 1-based positions in the
     * select lists below, so each query must keep the same column order.
     */
    protected static final int LADDERNAME=8;
    /**
     * The index of the column holding the subladdername
     */
    protected static final int LADDERSUBNAME=9;
    /**
     * The index of the column indicating a corerung or waterfall rung
     */
    protected static final int CORERUNG=10;
   
   /**
    * The base select over all rungs in spotAdminConfigLadderRung, without any filter.
    */
   protected static final String getAllRungsBaseString = 
           "select r.enabledYN,\n"
      + "r.MAXTRADINGLIMIT,r.MINSPREAD,R.MAXSPREAD, r.BOOK, r.temporaryyn,\n"
      + "r.CCYPAIR,r.ladderName,r.LadderSubName, r.CoreRungYN\n"
      + "from spotAdminConfigLadderRung r";
   

   /**
    * A query to get all the rungs for a given ccypair,ladderName,ladderSubName and temporary flag,
    * without any ordering.
    */
   protected static final String getRungsBaseString = 
           "select r.enabledYN,\n"
      + "r.MAXTRADINGLIMIT,r.MINSPREAD,R.MAXSPREAD, r.BOOK, r.temporaryyn,\n"
      + "r.CCYPAIR,r.ladderName,r.LadderSubName, r.CoreRungYN\n"
      + "from spotAdminConfigLadderRung r\n"
      + "where ccyPair=?\n"
      + "and ladderName=?\n"
      + "and ladderSubName=?\n"
      + "and temporaryyn=?";    

   /**
    * A query to get the enabled rungs for a given ccypair,ladderName,ladderSubName,
    * ordered by maxtradinglimit.
    */
   protected static final String getEnabledRungsString =  
           "select r.enabledYN,\n"
      +"r.MAXTRADINGLIMIT,r.MINSPREAD,R.MAXSPREAD, r.BOOK, r.temporaryyn,\n" 
      +"r.CCYPAIR,r.ladderName,r.LadderSubName, r.CoreRungYN\n" 
      +"from spotAdminConfigLadderRung r\n" 
      +"where ccyPair=?\n" 
      +"and ladderName=?\n" 
      +"and ladderSubName=?\n" 
      +"and temporaryyn=?\n"
      +"and enabledYN='Y'\n\n"
      +"order by maxtradinglimit";
   /**
    * A query to get all the rungs for a given ccypair,ladderName,ladderSubName,
    * ordered by maxtradinglimit.
    */
   protected static final String getRungsString = 
           "select r.enabledYN,\n"
      + "r.MAXTRADINGLIMIT,r.MINSPREAD,R.MAXSPREAD, r.BOOK, r.temporaryyn,\n"
      + "r.CCYPAIR,r.ladderName,r.LadderSubName, r.CoreRungYN\n"
      + "from spotAdminConfigLadderRung r\n"
      + "where ccyPair=?\n"
      + "and ladderName=?\n"
      + "and ladderSubName=?\n"
      + "and temporaryyn=?\n"
      + "order by maxtradinglimit";
   
  /**
   * A query to get all the rungs regardless of their CCYpair and ladderName.
   */
  protected static final String getAllRungsString =  
          "select r.enabledYN,\n"
        + "r.MAXTRADINGLIMIT,r.MINSPREAD,R.MAXSPREAD, r.BOOK, r.temporaryyn,\n"
        + "r.CCYPAIR,r.ladderName,r.LadderSubName, r.CoreRungYN\n"
        + "from spotAdminConfigLadderRung r\n"
        + "where temporaryyn=?\n"
        + "order by ccyPair,ladderName,LadderSubName,maxtradingLimit";
  /**
   * A query to get all the rungs of one CCYpair, regardless of their ladderName.
   */
  protected static final String getCcyRungsString = 
          "select r.enabledYN,\n"
          +"r.MAXTRADINGLIMIT,r.MINSPREAD,R.MAXSPREAD, r.BOOK, r.temporaryyn,\n"
          +"r.CCYPAIR,r.ladderName,r.LadderSubName, r.CoreRungYN\n"
          + "from spotAdminConfigLadderRung r\n"
          + "where ccyPair=?\n"
          + "and temporaryyn=?\n"
          + "order by ladderName,LadderSubName,maxtradingLimit";
    /**
     * Constructor for a DB class, requires a valid
     * connection.
     * 
     * @param conn The connection to use.
     */
    public LadderRungLoad(DBConnection conn)
    throws DBConnectException
    {
        super(conn);
    }
    
    /**
     * @param ccyPair String The currency pair for the ladder
     * @return LadderRung[] the rungs in increasing order.
     */
    public LadderRung[] loadRungs(String ccyPair, String ladderName, String ladderSubName)
            throws DBConnectException, DBReadException 
    {
      // Loads the temporary rungs.
      return loadRungs(ccyPair,ladderName,ladderSubName,false);
    }
    
    
    /**
     * Loads all the rungs from a certain CCYpair and ladderName, from spotAdminConfigLadderRung.
     * @param ccyPair String The currency pair for the ladder
     * @param ladderName String.  The name of the ladder
     * @param ladderSubName String.  The name of the sub-ladder
     * @param permanent boolean.  if true get the permanent rungs (temporaryyn='N'),
     *        otherwise the temporary ones (temporaryyn='Y')
     * @return LadderRung[] the rungs in increasing order.
     */
    public LadderRung[] loadRungs(String ccyPair, String ladderName, String ladderSubName, boolean permanent)
            throws DBConnectException, DBReadException 
    {
        // Returned if getRungsData gives no result set; it throws when the reconnect check fails.
        LadderRung[] fixByDefault = null;
        LadderRung[] retVal= null;
        ArrayList rungList = new ArrayList();
        double maxTradingLimit;
        double minSpread;
        double maxSpread;
        String book;
        boolean enabled;
        ResultSet rset = null;
        try 
        {
            rset = getRungsData(ccyPair,ladderName,ladderSubName,permanent);
            if (null == rset)
            {
                return fixByDefault;
            }
            // Rows arrive ordered by maxtradinglimit, and that order is kept in the returned
            // array.
            while (rset.next())
            {
                maxTradingLimit = rset.getDouble("MaxTradingLimit");
                minSpread = rset.getDouble("MinSpread");
                maxSpread = rset.getDouble("MaxSpread");
                book = rset.getString("book");
                // A null core flag reads as false, as in buildRungs.
                enabled = rset.getString("enabledYN").equals("Y");
                boolean coreRung = "Y".equals(rset.getString("coreRungYN"));
                LadderRung rung = new LadderRung(maxTradingLimit,minSpread,maxSpread,book,enabled,coreRung);
                rungList.add(rung);
            }
            // An empty result gives an empty array, not null.
            retVal = (LadderRung[])rungList.toArray(new LadderRung[rungList.size()]);
        }
        catch (SQLException ex)
        {
            throw new DBReadException(ex);
        }
        finally
        {
            // rset is still null if getRungsData threw, so close() throws NullPointerException
            // here, which the Throwable catch logs as a warning.
            try 
            {
                rset.close();
            }
            catch (Throwable e)
            {
                log.warn("Failed to close result set", e);
            }
        }
        return retVal;
    }
    /**
     * Helper method that loads up rung data for one CCYpair, or for all CCYpairs
     * @param ccyPair String The currency pair, or null for all currency pairs
     * @param permanent boolean.  if true get the permanent rungs, otherwise the temporary ones
     * @return ResultSet The result set with the rung data
     */
    public ResultSet getRungsData(String ccyPair,boolean permanent)
            throws DBConnectException 
    {
         // Statements are cached and shared per connection, so binding parameters and executing
         // must happen under the connection's lock.
         synchronized(conn) 
         {  
            try {   
                  // A null ccyPair selects every ccypair. The result is ordered by ccypair,
                  // ladder, sub-ladder, and that order is what buildRungs depends on.
                  if (ccyPair == null)  
                      {
                      // get all rungs
                      getAllRungs().setString(1,permanent ? "N" :"Y");
                      return getAllRungs().executeQuery();
                      }
                  else
                  {
                      PreparedStatement getCcyRungs=getCcyRungs();
                      getCcyRungs.setString(1,ccyPair);
                      getCcyRungs.setString(2,permanent ? "N" :"Y");
                      return getCcyRungs.executeQuery();
                  }
              
            } catch (SQLException e){    
                // One retry after checking the connection with isConnected(true). A second
                // SQLException becomes DBConnectException rather than DBReadException.
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    // This method throws when the reconnect fails, as the four-argument variants
                    // do.
                    if (!conn.isConnected(true)) 
                      throw new DBConnectException("Cannot connect to database");
                      
                    if (ccyPair == null)  
                      {
                      // get all rungs
                      getAllRungs().setString(1,permanent ? "N" :"Y");
                      return getAllRungs().executeQuery();
                      }
                    else
                    {
                      PreparedStatement getCcyRungs=getCcyRungs();
                      getCcyRungs.setString(1,ccyPair);
                      getCcyRungs.setString(2,permanent ? "N" :"Y");
                      return getCcyRungs.executeQuery();
                    }
                } catch (SQLException retryEx){      
                    throw new DBConnectException(retryEx);
                }
            }  
        }
    }    
    
    /**
     * Helper method that loads up enabled rung data by CCYpair and ladderName
     * @param ccyPair String The currency pair for the ladder
     * @param ladderName String.  The name of the ladder
     * @return ResultSet The result set with the data for the given CcyPair and ladderName
     */
    protected ResultSet getEnabledRungsData(String ccyPair, String ladderName, String ladderSubName,boolean permanent)
            throws DBConnectException 
    {
         // Same locking and single-retry pattern as getRungsData. It throws the first failure when
         // the connection cannot be restored.
         synchronized(conn) 
         {  
            try {    
                    PreparedStatement getEnabledRungs=getEnabledRungs();
                    getEnabledRungs.setString(1,ccyPair);
                    getEnabledRungs.setString(2,ladderName);
                    getEnabledRungs.setString(3,ladderSubName);
                    getEnabledRungs.setString(4,permanent ? "N" :"Y");
                    return getEnabledRungs.executeQuery();
            } catch (SQLException e){    
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (!conn.isConnected(true)) {
                        throw new DBConnectException(e);
                    }
                    PreparedStatement getEnabledRungs=getEnabledRungs();
                    getEnabledRungs.setString(1,ccyPair);
                    getEnabledRungs.setString(2,ladderName);
                    getEnabledRungs.setString(3,ladderSubName);
                    getEnabledRungs.setString(4,permanent ? "N" :"Y");
                    return getEnabledRungs.executeQuery();
                } catch (SQLException retryEx){      
                    throw new DBConnectException(retryEx);
                }
            }  
        }
    } 
    /**
     * Helper method that loads up rung data by CCYpair and ladderName
     * @param ccyPair String The currency pair for the ladder
     * @param ladderName String.  The name of the ladder
     * @return ResultSet The result set with the data for the given CcyPair and ladderName
     */
    protected ResultSet getRungsData(String ccyPair, String ladderName, String ladderSubName,boolean permanent)
            throws DBConnectException 
    {
         // The first failure is thrown when the connection cannot be restored.
         synchronized(conn) 
         {  
            try {    
                    PreparedStatement getRungs=getRungs();
                    getRungs.setString(1,ccyPair);
                    getRungs.setString(2,ladderName);
                    getRungs.setString(3,ladderSubName);
                    getRungs.setString(4,permanent ? "N" :"Y");
                    return getRungs.executeQuery();
            } catch (SQLException e){    
                try {
                    log.warn("SQLException.  Reconnecting.", e);
                    if (!conn.isConnected(true)) {
                        throw new DBConnectException(e);
                    }
                    PreparedStatement getRungs=getRungs();
                    getRungs.setString(1,ccyPair);
                    getRungs.setString(2,ladderName);
                    getRungs.setString(3,ladderSubName);
                    getRungs.setString(4,permanent ? "N" :"Y");
                    return getRungs.executeQuery();
                } catch (SQLException retryEx){      
                    throw new DBConnectException(retryEx);
                }
            }  
        }
    } 
    /**
     * Return a preparedStatement to runs for all ccypairs, ladders, subladders
     * @return PreparedStatement
     * @throws DBConnectException
     */
    protected PreparedStatement getAllRungs()
    throws DBConnectException
    {
        return getPreparedStatement("getAllRungs",getAllRungsString);
    }    
    /**
     * Returns a preparedStatement for all rungs for a particular ccypair
     * @return PreparedStatement
     * @throws DBConnectException
     */
    protected PreparedStatement getCcyRungs()
    throws DBConnectException
    {
        // The cache key spelling differs from the method name. It only has to stay unique among
        // this class's statement names.
        return getPreparedStatement("getCyRungs",getCcyRungsString);
    }
    /**
     * Return a preparedStatement to get runs for all rungs for a particular ccypair and ladder/sub-ladder
     * @return PreparedStatement
     * @throws DBConnectException
     */
    protected PreparedStatement getRungs()
    throws DBConnectException
    {
        return getPreparedStatement("getRungs",getRungsString);
    }
    
    /**
     * Return a preparedStatement to enabled runs for a CCY pair on a ladder
     * @return PreparedStatement
     * @throws DBConnectException
     */
    protected PreparedStatement getEnabledRungs()
    throws DBConnectException
    {
        return getPreparedStatement("getEnabledRungs",getEnabledRungsString);
    }   
    
    /**
     * Function to return a map containing the rungs for every CCYpair-ladderName-ladderSubName from the ConfigLadder
     * @return Map with String of ccypair,ladder,subladder as the key and an array of corresponding Rungs as the values.
     * @throws DBConnectException
     * @throws DBReadException
     */
    public Map buildAllRungs()
    throws DBConnectException, DBReadException
    {
        // Passing false loads only the temporary rungs (temporaryyn='Y'), despite this method's
        // name.
        return buildRungs(null,false);
    }
    /**
     * Groups rungs per ccypair+ladder+sub-ladder. A null loadCcyPair loads every pair.
     */
    public Map buildRungs(String loadCcyPair,boolean permanent)
    throws DBConnectException, DBReadException
    {
        Map result=new HashMap();
        LadderRung rung;
        String ladderGroupName = null;
        String subLadderName = null;
        String ccyPair = null;
        LadderRung[] rungs;
        ArrayList rungList = new ArrayList();
        double maxTradingLimit;
        double minSpread;
        double maxSpread;
        String book;
        boolean enabled;
        String ccyPair_tmp,ladderGroupName_tmp,subLadderName_tmp;
        ResultSet rset = null;
        try{
            Status.pushStatus();
            Status.set("loading ConfigLadderRung", 300L);
            rset=getRungsData(loadCcyPair,permanent);
            // This is called before the null check below, so a null rset fails here with
            // NullPointerException rather than DBReadException.
            rset.setFetchSize(5000);
            Status.set("processing ConfigLadderRung", 1000L);
        // on the rset we now have all our rungs
        if (null == rset)
        {
            throw new DBReadException("e");
        }
        // iterate over the rset, which is ordered by ccypair, ladder, subladder
        while (rset.next())
        {
            // Reads by column index, so the indices must match the select order in
            // getAllRungsString and getCcyRungsString.
            ccyPair_tmp=rset.getString(CCYPAIR);
            ladderGroupName_tmp=rset.getString(LADDERNAME);
            subLadderName_tmp=rset.getString(LADDERSUBNAME);

            // a new ccypair/ladder/subladder starts: store the rungs collected so far
            if ((ccyPair != null)&&((!ccyPair.equals(ccyPair_tmp))||(!ladderGroupName.equals(ladderGroupName_tmp))||(!subLadderName.equals(subLadderName_tmp))))
            {
                rungs = 
                    (LadderRung[])rungList.toArray(new LadderRung[rungList.size()]);
                // The key is a plain concatenation with no separator, for example
                // "EURUSD"+"L1"+"A" gives "EURUSDL1A", so different name splits can collide.
                result.put(ccyPair+ladderGroupName+subLadderName,rungs);
                rungList.clear();
            } 
            ccyPair=ccyPair_tmp;
            ladderGroupName=ladderGroupName_tmp;
            subLadderName=subLadderName_tmp;
                maxTradingLimit = rset.getDouble(MAXTRADINGLIMIT);
                minSpread = rset.getDouble(MINSPREAD);
                maxSpread = rset.getDouble(MAXSPREAD);
                book = rset.getString(BOOK);
                enabled = rset.getString(ENABLEDYN).equals("Y");
                boolean coreRung = "Y".equals(rset.getString(CORERUNG));
                rung = new LadderRung(maxTradingLimit,minSpread,maxSpread,book,enabled,coreRung);
                rungList.add(rung);        
        }
        // out of the loop lets deal with the last rung
        rungs = (LadderRung[])rungList.toArray(new LadderRung[rungList.size()]);
        // An empty result has no last rung, so nothing is stored.
        if (ccyPair != null)
            result.put(ccyPair+ladderGroupName+subLadderName, rungs);
        return result;
        }catch (SQLException ex) {
            throw new DBReadException(ex);
        } finally {
            close(rset);
            // Balances the pushStatus above even when loading fails.
            Status.popStatus();
        }
    }

}
