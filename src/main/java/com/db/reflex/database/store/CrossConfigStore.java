package com.db.reflex.database.store;

import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;
import com.db.reflex.messages.config.CrossConfig;

/**
 * Interface for storing cross configuration
 * values into the database.
 * <p/>
 * Saving and setting crosscconfig values
 * are followed using this spec
 */

public interface CrossConfigStore {

    /**
     * Method will save cross configuration values to DB
     *
     * @param cc completely specified cross config
     * @throws DBWriteException   Error in writing to db
     * @throws DBConnectException Error in connecting to db
     */

    void saveCrossConfig(CrossConfig cc)
            throws DBWriteException,
            DBConnectException;

    /**
     * Method will set cross adjustment values to DB
     *
     * @param ccyPair adjustment ccy pair - for example GBPJPY
     * @param adjust  adjustment - for example, +1.5pip
     * @throws DBConnectException Error in connecting to db
     * @throws DBWriteException   Error in writing to db
     */

    void setCrossAdjustment(String ccyPair,
                            double adjust)
            throws DBConnectException,
            DBWriteException;


    /**
     * Method will set cross sources to DB
     *
     * @param cc a cross config containing bothLeg[0]
     *           and bothLeg[1] information
     * @throws DBConnectException Error in connecting to db
     * @throws DBWriteException   Error in writing to db
     */

    void setCrossSources(CrossConfig cc)
            throws DBConnectException,
            DBWriteException;

}
