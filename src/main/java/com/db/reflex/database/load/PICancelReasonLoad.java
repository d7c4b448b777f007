package com.db.reflex.database.load;

import com.db.reflex.database.data.PICancelReason;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBReadException;

/**
 * <p>Title: PICancelReasonLoad </p>
 * <p>Description: Since PI cancel reasons are stored as a set of Key-Value parameters, 
 * this interface add the means for retrieving those parameters ans building a PICancelReason instances
 * out of them. This way the rest of the app sees PICancelReason objects. </p>
 */
public interface PICancelReasonLoad
{
    /**
     * Load spot Price Intervention cancel reason messages
     * @return PICancelReason array holding all loaded PI cancel messages 
     * @throws DBConnectException when failed to connect to DB
     * @throws DBReadException when read operation failed
     */
    public PICancelReason[] loadSpotPICancelReasons() throws DBConnectException, DBReadException;
    /**
     * Load spot forward Price Intervention cancel reason messages
     * @return PICancelReason array holding all loaded forward PI cancel messages 
     * @throws DBConnectException when failed to connect to DB
     * @throws DBReadException when read operation failed
     */
    public PICancelReason[] loadForwardPICancelReasons() throws DBConnectException, DBReadException;
}
