package com.db.reflex.database;

import javax.sql.DataSource;

/**
 * A DataSource whose underlying pool can be released on shutdown.
 */
public interface CloseableDataSource extends DataSource {
    
    public void close();

}
