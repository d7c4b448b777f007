package com.db.reflex.database;

import java.util.Map;

/**
 * Stores and reads per-account, per-application parameter name to text maps.
 */
public interface ApplicationConfigurationRepository {
    
    public void saveApplicationConfiguration(String account, String application, Map applicationData);

    public Map getApplicationConfiguration(String account, String application);

}
