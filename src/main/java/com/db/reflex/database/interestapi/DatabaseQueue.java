package com.db.reflex.database.interestapi;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Logger;

/**
 * Sequential processor for database tasks given to it from multiple threads in the main application
 */
public class DatabaseQueue {
    /**
     * Spring bean id, so the context definition must use this same name.
     */
    public static final String BEAN_NAME = "databaseQueue";

    /** Single thread that runs the tasks of the database queue, first in first out */
    private final ExecutorService databaseThread = Executors.newSingleThreadExecutor();

    /** Log4j object for the class */
    private static Logger logger = Logger.getLogger(DatabaseQueue.class);

    /**
     * Invoke the run method of the runnable on the database queue thread and then call the
     * callback on the same thread.
     *
     * @param runnable to run on the database thread
     * @param callback to execute on the database thread when the runnable has completed
     */
    public void invokeLater(final Runnable runnable, final DatabaseCallback callback) {
        // A single thread takes the tasks first in first out, so they run one at a time in submit order and
        // a slow task delays all later ones.
        databaseThread.execute(new Runnable() {
            public void run() {
                // Catching here means a failing task still reaches completed() and does not kill
                // the queue's thread.
                try {
                    runnable.run();
                } catch (Exception problem) {
                    logger.error("Database exception :", problem);
                    callback.setException(problem);
                }
                // Exceptions are caught because an uncaught throw would end the queue's thread.
                try {
                    callback.completed();
                } catch (Exception problem) {
                    logger.error("Exception processing callback :", problem);
                }
            }
        });
    }
}
