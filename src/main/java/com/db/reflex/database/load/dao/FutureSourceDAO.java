/*
 * Looks up FutureSource configuration by currency pair, price source and tenor, by price source
 * alone, or all at once; each lookup may throw DAOException.
 */
package com.db.reflex.database.load.dao;

import com.db.reflex.messages.config.FutureSource;

/**
 * DAO for FutureSource config objects.
 */
public interface FutureSourceDAO {

    FutureSource getFutureSource(String ccyPair, String priceSource, String tenor) throws DAOException;
    
    FutureSource[] getFutureSources(String priceSource) throws DAOException;
    
    FutureSource[] getAllFutureSources() throws DAOException;
}
