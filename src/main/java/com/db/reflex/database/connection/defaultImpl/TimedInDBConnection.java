package com.db.reflex.database.connection.defaultImpl;

import com.db.reflex.database.connection.DBConnectionParams;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.reflexIIutils.Utils;

import org.apache.log4j.Logger;

public class TimedInDBConnection extends DBConnectionImpl {
    
    private static Logger log = Utils.getLogger(TimedInDBConnection.class);
    
    protected long timeInTime;
    protected TimeInThread timeInChecker;
    protected long lastUsed;
    
    public TimedInDBConnection(DBConnectionParams details, long refreshSecs) throws DBConnectException {
        super();
        
       // Connects before the thread starts, so the first timeIn already sees a connection; if
       // connect throws, no thread is created.
       connect(details); 
       
       // Seconds are converted to milliseconds, for example 300 becomes 300000 ms, which is used
       // both as the sleep interval and as the idle threshold.
       timeInTime = 1000 * refreshSecs;
       timeInChecker = new TimeInThread(this, timeInTime);
       timeInChecker.start();
    }
    
    synchronized void timeIn() {
        // Runs with or without a connection, so that test() can restore a dropped one.
        long now = Utils.time();

        // lastUsed is never updated in this class, so it stays at 0 and every wake-up runs the
        // test.
        if (now - lastUsed > timeInTime) {
            test();
        }
    }

    /**
     * tests the connection to the database - e.g. to see if it's timed out
     */
    public void test() {
        try {
            if (conn != null) {
                // A connection whose test query fails is reconnected here; one found closed is
                // dropped and reconnected in the same call.
                isConnected(true);
            }
            else {
                reconnect();
            }
        }
        catch (DBConnectException dbce) { 
            log.warn("DBConnectException during TimedInDBConnection.test - thread will try again shortly", dbce);
        }
    }
}
