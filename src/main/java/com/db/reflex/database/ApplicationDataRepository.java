package com.db.reflex.database;

import java.util.Map;

/**
 * Gives the parameter name to value map of one application.
 */
public interface ApplicationDataRepository {

    public Map getApplicationProperties(final String application);
}
