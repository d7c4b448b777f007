/*
 * Holds one currency pair's default spot admin settings. Six fields are fixed at construction and
 * have only getters. nextEndTime is the only field that can change: it starts null and is filled
 * in later through its setter.
 */
package com.db.reflex.database.data;

import com.db.reflex.reflexIIutils.Utils;

import java.util.Date;

/**
  * Default spot admin configuration for a currency pair.
  * Bundles the data in a DB row together; a null price source or
  * manual tradeable flag is stored as an empty string.
*/
public class SpotAdminConfigDefault {
   private String ccyPair;
	private String priceSource;
   private String manualTradeableYN;
   private String endDays;
   private String endTime;
   private String endTimeZone;
	private Date nextEndTime;

   public SpotAdminConfigDefault( String ccyPair, 
                              		 String priceSource,
                              		 String manualTradeableYN,
                              		 String endDays, 
                              		 String endTime, 
                              		 String endTimeZone )
   {
      this.ccyPair          	 = ccyPair;
      // Only these two constructor arguments are run through nvl, so endDays, endTime and
      // endTimeZone can still come back null while these two never do.
      this.priceSource     	 = Utils.nvl( priceSource, "" );
      this.manualTradeableYN = Utils.nvl( manualTradeableYN, "" );
      this.endDays           = endDays;
      this.endTime           = endTime;
      this.endTimeZone       = endTimeZone;
   }

   public String getCcyPair()          { return ccyPair;           }
   public String getPriceSource()     { return priceSource;      }
   public String getManualTradeableYN() { return manualTradeableYN; }
   public String getEndDays()           { return endDays;           }
   public String getEndTime()           { return endTime;           }
   public String getEndTimeZone()       { return endTimeZone;       }
	
	/**
	 * No check or conversion is done here; the date is stored as given, and getNextEndTime returns
	 * null until this has been called.
	 */
	public void setNextEndTime( Date nextEndTime ) {
		this.nextEndTime = nextEndTime;
	}

	public Date getNextEndTime() {
		return nextEndTime;
	}
}
