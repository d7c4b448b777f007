/*
 * Links email, Reflex user and Oracle account names through three HashMaps. Keys are upper-cased
 * on insert and on lookup, so lookups ignore case, while stored values keep their original case.
 */
package com.db.reflex.database.data;

import java.util.HashMap;
import java.util.Map;

/** 
  * UserMap maps ONE (RMS) User entry, keyed by e-mail, with ONE Reflex user
  */
public class UserMap {
   protected Map rmsToReflex = null;
   protected Map reflexToRMS = null;
  protected Map emailToRmsOracleAccount = null;

   public UserMap() {
      clear();
   }

   /**
    * Replaces the maps with new empty ones rather than emptying the existing ones; the constructor
    * calls this so the maps are never null.
    */
   public void clear() {
      rmsToReflex = new HashMap();
      reflexToRMS = new HashMap();
      emailToRmsOracleAccount = new HashMap();
   }

  public void addMapping(String email, String reflexUser, String rmsOracleAccount) {
      if (null != email) {
          rmsToReflex.put(email.toUpperCase(), reflexUser);
      }
      if (null != reflexUser) {
          reflexToRMS.put(reflexUser.toUpperCase(), email);
      }
      if (null != rmsOracleAccount && email != null) {
          emailToRmsOracleAccount.put(email.toUpperCase(), rmsOracleAccount);
      }
  }

   /**
    * Counts only email-keyed entries, so mappings added with a null email are not included.
    */
   public int size() {
      return rmsToReflex.size();
   }

   public String getRMSUser(String reflexUser) {
      if( null == reflexUser )
         return null;
      else
      	return (String) reflexToRMS.get(reflexUser.toUpperCase());
   }

  public String getRMSOracleAccount(String email) {
      if (email != null)
          return (String) emailToRmsOracleAccount.get(email.toUpperCase());
      return null;
  }

  public String getReflexUser(String rmsUser) {
      if( null == rmsUser )
         return null;
      else
      	return (String) rmsToReflex.get(rmsUser.toUpperCase());
   }

}
