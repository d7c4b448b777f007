/*
 * Declares per-currency setters for curve configuration: basis, source, limit divisor, tolerance
 * and spread multiplier. Each may fail to connect or write, and it also exposes the stores for
 * config points and curve references.
 */
package com.db.reflex.database.fwd.store;

import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBWriteException;

public interface CurveConfigStore
{
    
    void setCurveBasis(String ccy, String basis) throws DBConnectException, DBWriteException;

    void setCurveSource(String ccy, String source) throws DBConnectException, DBWriteException;
    
    /**
     * Set the scale for trade limits
     */
    void setLimitDivisor(String ccy, double div) throws DBConnectException, DBWriteException;
    
    void setTolerance(String ccy, double tol) throws DBConnectException, DBWriteException;

    void setSpreadMultiplier(String ccy, double mul) throws DBConnectException, DBWriteException;
    
    CurveConfigPointStore getCurveConfigPointStore();
    
    CurveReferenceStore getCurveReferenceStore();
}
