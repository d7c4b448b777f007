/*
 * Runs a save step on a worker thread and routes any Exception from doTask, checked or unchecked,
 * to the listener instead of letting it propagate.
 */
package com.db.reflex.database.store.dbsavethread;

import com.db.reflex.database.exception.DBException;

public abstract class DBSaveTask implements Runnable {
    protected SaveTaskErrorListener listener;

    public DBSaveTask(SaveTaskErrorListener listener) {
        this.listener = listener;
    }

    public void run() {
        try {
            doTask();
        } catch (Exception ex) {
            listener.errorOccured(ex);
        }
    }

    protected abstract void doTask() throws DBException;
}
