package com.db.reflex.database;

import com.db.reflex.database.load.AreaPortfolio;

/**
 * Looks up book mappings and checks whether a book is valid.
 */
public interface UtilsRepository {

    public AreaPortfolio[] getAreaPortfolio(final String book);

    public boolean checkBook(final String book);
}
