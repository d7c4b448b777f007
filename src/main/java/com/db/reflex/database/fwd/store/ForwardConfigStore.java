/*
 * Declares the write operations for per-currency forward settings, each able to fail with
 * DBConnectException or DBWriteException, plus accessors for the companion reference and override
 * stores.
 */
package com.db.reflex.database.fwd.store;

import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;

public interface ForwardConfigStore
{
    /**
     * The decimal count is passed as an int, while the other numeric settings are doubles.
     */
    public void setDisplayDecimals(String ccy, int noOfDecimals) throws DBConnectException, DBWriteException;
	public void setTickSize(String ccy, double tickSize) throws DBConnectException, DBWriteException;
	public void setLimitDiv(String ccy, double divisor) throws DBConnectException, DBWriteException;
	public void setMoveTolerance(String ccy, double tolerance) throws DBConnectException, DBWriteException;
	public void setSpreadMult(String ccy, double spreadMult) throws DBConnectException, DBWriteException;
    public void setPublished(String ccy, boolean published) throws DBConnectException, DBWriteException;
	public void setTradeable(String ccy, boolean tradeable) throws DBConnectException, DBWriteException;
    public void setBook(String ccy, String bookName) throws DBConnectException, DBWriteException;
    /**
     * Gives callers the reference-rate store, whose saveForwardReferenceRate writes bid/ask mids
     * per tenor date.
     */
    public ForwardConfigReferenceStore getForwardConfigReferenceStore();
    public ForwardOverrideStore getForwardOverrideStore();
}
