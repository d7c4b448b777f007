package com.db.reflex.database.interestapi;

import com.db.reflex.messages.interestapi.InterestCcyLimitsConfig;
import com.db.reflex.messages.interestapi.InterestCcyPairCommonConfig;
import com.db.reflex.messages.interestapi.InterestCcyPairConfig;
import com.db.reflex.messages.interestapi.TimeSlot;

import org.springframework.transaction.PlatformTransactionManager;

/**
 * Names here are stored procedure parameter and column names, so they must match the database
 * exactly, case included.
 */
public interface InterestAPIConfigRepository {
    String BEAN_NAME = "interestAPIConfigRepository";

    String CCYPAIR = "CCYPAIR";
    String CCYPAIRS = "CCYPAIRS";
    String BASISCCY = "BASISCCY";
    String ROUNDINGAMOUNT = "ROUNDINGAMOUNT";
    String STEPPIPS = "STEPPIPS";
    String MINSPREAD = "MINSPREAD";
    String MAXRUNGCOUNT = "MAXRUNGCOUNT";
    String PHI = "PHI";
    String EPSILON = "EPSILON";
    String MINAMOUNT = "MINAMOUNT";
    String MAXAMOUNT = "MAXAMOUNT";
    String PROTECTIONAMOUNT = "PROTECTIONAMOUNT";
    String PROTECTIONBANDWIDTH = "PROTECTIONBANDWIDTH";
    String PROTECTIONPIPS = "PROTECTIONPIPS";
    String BOOKNAME = "BOOKNAME";
    String OWNER = "OWNER";
    String OWNERONLINEYN = "OWNERONLINEYN";
    String UNTRADEABLEREASON = "UNTRADEABLEREASON";
    String COMMONTRADEABLEYN = "COMMONTRADEABLEYN";
    String CCY = "CCY";
    String LOWERBACKSTOP = "LOWERBACKSTOP";
    String LOWERTHRESHOLD = "LOWERTHRESHOLD";
    String UPPERBACKSTOP = "UPPERBACKSTOP";
    String UPPERTHRESHOLD = "UPPERTHRESHOLD";
    String CHANGEID = "CHANGEID";
    String CHANGEIDS = "CHANGEIDS";
    /**
     * Shared by activate and delete procedures; changing it renames their bound parameter too.
     */
    String TIMESLOTNAME = "TIMESLOTNAME";
    String CATEGORY = "CATEGORY";
    /**
     * Same text as CATEGORY, so anything keyed by these two names cannot tell them apart.
     */
    String CATEGORIES = "CATEGORY";
    String ACTIVEYN = "ACTIVEYN";
    String TRADEABLEYN = "TRADEABLEYN";
    String ENDDAYS = "ENDDAYS";
    String ENDTIME = "ENDTIME";
    String ENDTIMEZONE = "ENDTIMEZONE";
    String BIDASK = "BIDASK";
    String RUNG = "RUNG";
    String OVERRIDE = "OVERRIDE";
    /**
     * Carried as a VARCHAR flag; the YN suffix marks yes/no columns here.
     */
    String TEMPORARYYN = "TEMPORARYYN";
    String BIDOVERRIDE = "BIDOVERRIDE";
    String ASKOVERRIDE = "ASKOVERRIDE";
    /**
     * Name given to the lock procedure to pick which lock is taken.
     */
    String LOCKNAME = "LOCKNAME";


    /**
     * Lock the InterestAPI configuration data for the current database transaction.
     */
    void lockInterestApiForCurrentTransaction();

    /**
     * Set the time slot that should be used in act tables
     * @param activeTimeSlot Active time slot object
     */
    void setActiveTimeSlot(TimeSlot activeTimeSlot);

    /**
     * Get the time slot for a currency and category for a timeslot
     * @param ccy CCY of the slot
     * @param category Category of slot
     * @param timeSlotName Name of timeslot if not becuase we want the active slot
     * @return Time slot configuration
     */
    TimeSlot getCcyTimeSlot(String ccy, String category, String timeSlotName);

    /**
     * Get the active time slot for a currency pair and category for a timeslot
     * @param ccyPair CCY Pair of the slot
     * @param category Category of slot
     * @param timeSlotName Active timeslot Name
     * @return Time slot configuration
     */
    TimeSlot getCcyPairTimeSlot(String ccyPair, String category, String timeSlotName);

    /**
     * Read the intereseCcyLimitsConfig for one currency for a category and time slot. If the
     * time slot is null or the active time slot for a category has not been set up it will
     * default to work with the default values for the CCY and Category.
     * @param ccy Currency
     * @param category Category
     * @return config
     */
    InterestCcyLimitsConfig getCcyLimitsConfig(String ccy,
                                               String category, String timeSlotName);

    /**
     * Read the interestCcyPairConfig for one currency pair and category and time slot.
     * If the timeslot is null or the timeslot for the category has not been set up, this will
     * use the default category and time slot for the CCY pair.
     * @param ccyPair CCY Pair
     * @param category Category
     * @return config
     */
    InterestCcyPairConfig getCcyPairConfig(String ccyPair, String category,
                                           String timeSlotName);


    /**
     * Get all default interestCcyLimitsConfigs
     * @return The list of rows from the database
     */
    InterestCcyLimitsConfig [] getCcyLimitsConfigs();

    /**
     * Get all default interestCcyPairConfigs
     * @return The list of rows from the database
     */
    InterestCcyPairConfig [] getCcyPairConfigs();

    /**
     * Get all timeslots
     * @return The list of rows from the database
     */
    TimeSlot [] getTimeSlots();

    /**
     * Retrieve the interestCcyPairCommonConfig row from the database for the ccyPair
     *
     * @param ccyPair to retrieve
     * @return the matching row if it exists otherwise return an object with no owner
     */
    InterestCcyPairCommonConfig getCcyPairCommonConfig(String ccyPair);

    /**
     * Retrieve all interestCcyPairCommonConfig rows from the database.
     *
     * @return the rows in an array in the same order from the database
     */
    InterestCcyPairCommonConfig [] getCcyPairCommonConfigs();

    /**
     * Update or insert an interestCcyPairConfig
     * @param toSave the interestCcyPairConfig details to save
     */
    void writeInterestCcyPairConfig(InterestCcyPairConfig toSave);

    /**
     * Save an updated interestCcyLimitsConfig record to the database
     *
     * @param toSave the interestCcyLimitsConfig to be stored on the database
     */
    void writeInterestCcyLimitsConfig(InterestCcyLimitsConfig toSave);

    /**
     * Store the details of a interestCcyPairCommonConfig to the database
     *
     * @param toSave the interestCcyPairCommonConfig to store
     */
    void writeInterestCcyPairCommonConfig(InterestCcyPairCommonConfig toSave);

    /**
     * Sets all the owners offline.  Should be used by the server at startup and shutdown to make
     * sure that an owner is not logged onto wrong instances.
     */
    void setAllOwnersOffline();

    /**
     * Delete an interestCcyPairConfig row from the database
     * @param ccyPair the ccy pair in the interestCcyPairConfig to be deleted
     * @param category the category of the interestCcyPairConfig to be deleted
     * @param timeSlotName the name of the time slot of the interestCcyPairConfig to be deleted
     */
    void deleteInterestCcyPairConfig(String ccyPair, String category, String timeSlotName);

    /**
     * Set the ccy pair category to be tradeable or untradeable.
     *
     * @param ccyPair to set
     * @param category to set
     * @param tradeableYN the yn to store
     */
    void setCcyPairCategoryTradeable(String ccyPair, String category, boolean tradeableYN);

    /**
     * Delete an interestCcyLimitsConfig row from the database
     * @param ccy the ccy in the interestCcyLimitsConfig to be deleted
     * @param category the category of the interestCcyLimitsConfig to be deleted
     * @param timeSlotName the name of the time slot of the interestCcyLimitsConfig to be deleted
     */
    void deleteInterestCcyLimitsConfig(String ccy, String category, String timeSlotName);

    /**
     * Set the ccy category to be tradeable or untradeable.
     *
     * @param ccy to set
     * @param category to set
     * @param tradeableYN the yn to store
     */
    void setCcyCategoryTradeable(String ccy, String category, boolean tradeableYN);

    /**
     * Delete an ccy from the default set in the database
     * @param ccy to delete
     */
    void deleteDefaultCcy(String ccy);

    /**
     * Delete an ccy pair from the default set in the database
     * @param ccyPair to delete
     */
    void deleteDefaultCcyPair(String ccyPair);

    /**
     * Close the intest API config database objects
     */
    void closeRepository();

    /**
     * Get the transaction manager used to manage the connections used in the repository
     * @return the transaction manager
     */
    PlatformTransactionManager getTransactionManager();

    /**
     * Tells the repository to work with default values for categories when it can't find one for
     * the timeslot so that categories can be optional in the config for a timeslot
     * @param workWithDefaults to be set
     */
    void setWorkWithDefaults(boolean workWithDefaults);

    /**
     * Sets the owner for one or more currency pairs (one transaction)
     *
     * @param ccyPairs to update
     * @param owner to update
     */
    void setCcyPairsOwner(String[] ccyPairs, String owner, long [] changeIds);

    /**
     * Sets the tradeable flag for one or more currency pairs
     *
     * @param ccyPairs to update
     * @param tradeable flag for level 2 flow
     */
    void setCcyPairsTradeable(String[] ccyPairs, boolean tradeable, long [] changeIds);

    /**
     * Set the enabled flag on one or more ccyPair/category entries
     *
     * @param ccyPair to set
     * @param categories to set
     * @param tradeable yn to set
     */
    void setCcyPairCategoriesTradeable(
            String ccyPair, String[] categories, boolean tradeable, long[] changeIds);
}
