package com.db.reflex.database.store.dbsavethread;

/**
 * Listener for errors occurring during asynchronous processing of save tasks.
 *
 */

public interface SaveTaskErrorListener {
    /**
     * Called on the save thread, not the caller's thread, once per failed task.
     */
    void errorOccured(Exception ex);
}
