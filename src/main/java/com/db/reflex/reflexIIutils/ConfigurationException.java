/*
 * A checked exception, thrown when a mandatory configuration key is unset.
 */
package com.db.reflex.reflexIIutils;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }
}
