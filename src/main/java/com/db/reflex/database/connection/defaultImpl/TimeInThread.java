package com.db.reflex.database.connection.defaultImpl;

import com.db.reflex.reflexIIutils.Utils;

import org.apache.log4j.Logger;

class TimeInThread extends Thread {
    
    private static Logger log = Utils.getLogger(TimeInThread.class);
    
    private TimedInDBConnection connMgr;
    private long sleepTime;
    
    TimeInThread(TimedInDBConnection connMgr, long sleepTime) {
        this.connMgr = connMgr;
        this.sleepTime = sleepTime;
        setDaemon(true);
    }
    
    /**
     * Runs until it is interrupted; the thread is a daemon, so it does not keep the JVM alive.
     */
    public void run() {
        while (true) {
            try {
                sleep(sleepTime);
            }
            catch (InterruptedException ex) {
                log.warn("Sleep was interrupted", ex);
                return;
            }
        
            connMgr.timeIn();
        }
    }
}
