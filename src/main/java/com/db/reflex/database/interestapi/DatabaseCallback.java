package com.db.reflex.database.interestapi;

/**
 * Called back when some database loading is completed
 */
public abstract class DatabaseCallback {
    /**
     * Written by the database thread and read in completed() on that same thread; no
     * synchronization here, so other threads reading it see no ordering guarantee.
     */
    private Object loadedData;
    /**
     * Stays null unless the task threw; a reused callback keeps an earlier exception and data
     * because nothing clears them.
     */
    private Exception exception;

    /**
     * Set the data that has been loaded from the database
     * @param loadedData to be set
     */
    public void setLoadedData(Object loadedData) {
        this.loadedData = loadedData;
    }

    /**
     * Get the data that has been loaded from the database
     * @return the loaded data
     */
    public Object getLoadedData() {
        return loadedData;
    }

    /**
     * Loading has completed
     */
    public abstract void completed();

    /**
     * Set the exception for the callback to process
     * @param exception to be processed
     */
    public void setException(Exception exception) {
        this.exception = exception;
    }

    /**
     * Get the exception if the database task threw one
     * @return the exception to process or null if there are none
     */
    public Exception getException() {
        return exception;
    }
}
