package com.db.reflex.reflexIIutils;

import org.apache.log4j.Logger;

public class Utils {

    private static final Logger log = Logger.getLogger(Utils.class);

    public static Logger getLogger(Class c) {
        return Logger.getLogger(c);
    }

    public static String nvl(String value, String defaultValue) {
        return (null == value) ? defaultValue : value;
    }

    public static long time() {
        return System.currentTimeMillis();
    }

    public static boolean isNull(String value) {
        return (null == value) || (0 == value.trim().length());
    }

    public static String toString(String[] values) {
        return (null == values) ? "null" : String.join(",", values);
    }

    public static long startTiming() {
        return time();
    }

    /**
     * Logs the message with the time taken since start, when it exceeds the threshold in ms
     * (always for a negative threshold).
     */
    public static void endTiming(String message, long start, long threshold) {
        long taken = time() - start;
        if (threshold < 0 || taken > threshold) {
            log.info(message + taken + " ms");
        }
    }
}
