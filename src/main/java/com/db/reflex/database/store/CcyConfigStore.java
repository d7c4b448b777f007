package com.db.reflex.database.store;

import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.messages.config.CcyConfig;

/**
 * Interface declares the methods which can be carried out on the 
 * Currency configuration database object
 */
public interface CcyConfigStore
{
	/**
	 * Sets the value date for the list of ccy pairs passed.
	 * @param changedCcys the list of ccy pairs to set to the given value date
	 * @param valueDate the value date you want them all to have
	 * @throws DBConnectException if can't connect to the database
	 * @throws DBWriteException if there's a problem storing enetered data
	 */
    void setValueDate(String[] changedCcys, String valueDate) 
    		throws DBConnectException, DBWriteException;

    /**
     * Store the given (manual) price source for a ccy pair
     * @param ccyPair thh currency to set the source for
     * @param source MUST be lower case
     * @throws DBConnectException
     * @throws DBWriteException
     */
    void setPriceSource(String ccyPair, String source) 
    throws DBConnectException, DBWriteException;

    /**
     * Store the given (manual) price source for a ccy pair without Publish To Reflex
     * @param ccyPair thh currency to set the source for
     * @param source MUST be lower case
     * @throws DBConnectException
     * @throws DBWriteException
     */
    void setPriceSourceWoPublishing(String ccyPair, String source)
    throws DBConnectException, DBWriteException;

    /**
     * Store the given (manual) price source for a ccy pair
     * @param ccyPair thh currency to set the source for
     * @param source MUST be lower case
     * @param publish Publish or not Publish
     * @param calcModule Uses or does not use the Calculation Module
     * @throws DBConnectException
     * @throws DBWriteException
     */
    void setPriceSource(String ccyPair, String source,boolean publish,boolean calcModule) 
    throws DBConnectException, DBWriteException;
    
    /**
     * Stores a manual shade for the given CCY Pair
     * @param ccyPair the Ccy Pair for which to store the shade
     * @param shade the shade you want to add
     * @throws DBConnectException if can't connect
     * @throws DBWriteException if can't save
     */
    void setManualShade(String ccyPair, double shade) 
    throws DBConnectException, DBWriteException;
    
    /**
     * Stores a manual shade for the given CCY Pair
     * @param ccyPair the Ccy Pair for which to store the shade
     * @param shade the shade you want to add
     * @throws DBConnectException if can't connect
     * @throws DBWriteException if can't save
     */
    void setManualShade(String ccyPair, double shade, boolean permanent) 
    throws DBConnectException, DBWriteException;

    /**
     * Sets the ccy owner on the db
     * @param ccyPairs the ccys to update
     * @param ownerid the owner id which needs to match the username to be used
     * @param appendOwner true if you want to append the username
     * @throws DBConnectException
     * @throws DBWriteException
     */
    void setOwner( String[] ccyPairs, String ownerid, boolean appendOwner)
	throws DBConnectException, DBWriteException;

    /**
	 * sets the manual tradeable for a configuration (new or edit)
	 * @param changedCcys the list of ccy pairs to set to the given manual tradeable value
	 * @param manualTradeable the manual tradeable value you want them all to have
	 * @throws DBWriteException if there's a problem storing enetered data
     * @throws DBConnectException if can't connect to the database
	 */
	void setManualTradeable( String[] changedCcys, boolean manualTradeable)
			throws DBConnectException, DBWriteException;

	/**
	 * Variant of setManualTradeable with an extra flag; its meaning is decided by the
	 * implementation.
	 */
	void setManualTradeable( String[] changedCcys, boolean manualTradeable,boolean publish)
			throws DBConnectException, DBWriteException;

    /**
    * @return the LadderConfigStore for persisting changes to the Ladder sub-objects
    */
    LadderConfigStore getLadderStore(); 
    
    /**
     * @return the CrossConfigStore for persisting changes to the Cross sub-objects
     */
    CrossConfigStore getCrossConfigStore();
    
    /**
	 * Loads the currency pair from the database
	 * 
	 * @param ccyPair the Currency pair to load, in lowercase 3 character ISO format
	 * @param consumeException if true, exceptions will not be thrown if there are problems loading.  Otherwise
	 * 		   they will be logged (warn) and re-thrown
	 * If non-existing, returns a new config (this will always be non existing if we're loading headers)
	 * @throws DBConnectException when can't connect to the database
	 * @throws DBReadException when a problem occurs reading from the database
	 */
	CcyConfig getCcyConfig( String ccyPair, boolean consumeException)
	throws DBConnectException, DBReadException;

    /**
	 * Updates the database with values from the offlineCcyConfig repository.
	 * 
	 * @param ccys the list of currencies you want to set the defaults on
	 */
	void reloadDefaultsConfigurations(String[] ccys)
			throws DBConnectException, DBWriteException;
}
