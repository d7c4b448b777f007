package com.db.reflex.reflexIIutils;

import jakarta.mail.Message;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

import java.util.Properties;

import org.apache.log4j.Logger;

public class Utils {

    private static final Logger log = Logger.getLogger(Utils.class);

    public static final String SMTP_HOST = "smtp.host";
    public static final String SMTP_PORT = "smtp.port";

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
        // Blank text such as "  " counts as null too.
        return (null == value) || (0 == value.trim().length());
    }

    public static String toString(String[] values) {
        // Null gives the text "null" and an empty array gives "".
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
        // A time equal to the threshold is not logged. The number follows the message directly:
        // start 1000, now 1250 and threshold 200 log "load took 250 ms" for "load took ".
        if (threshold < 0 || taken > threshold) {
            log.info(message + taken + " ms");
        }
    }

    /**
     * Sends a plain text mail to the comma-separated addresses in to, through the SMTP server named
     * by the configuration keys smtp.host (mandatory) and smtp.port (default 25).
     */
    public static void sendMail(String subject, String body, String to)
    throws ConfigurationException, MessagingException {
        Properties props = new Properties();
        // An unset host throws ConfigurationException before any mail is built.
        props.put("mail.smtp.host", Configuration.getProperty(SMTP_HOST, true));
        props.put("mail.smtp.port", Configuration.getProperty(SMTP_PORT, "25"));

        MimeMessage message = new MimeMessage(Session.getInstance(props));
        // With no argument the sender comes from the session: its mail.from property, which is not
        // set here, or else a local address.
        message.setFrom();
        // Splits the comma-separated list. A malformed address throws AddressException, a
        // MessagingException, and nothing is sent.
        message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        message.setSubject(subject);
        message.setText(body);
        Transport.send(message);
        log.info("Sent mail '" + subject + "' to " + to);
    }
}
