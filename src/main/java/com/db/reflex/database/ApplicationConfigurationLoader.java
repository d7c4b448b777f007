package com.db.reflex.database;

import com.db.reflex.reflexIIutils.Configuration;

import java.util.List;

/**
 * Copies the database-held properties of each listed application into the shared configuration
 * properties.
 */
public class ApplicationConfigurationLoader {
    
    private List applications;
    private ApplicationDataRepository applicationDataRepository;


    /**
     * Applications are loaded in list order with putAll, so a key held by two applications keeps
     * the value of the later one.
     */
    public void start() {
        for (int i = 0; i < this.applications.size(); i++) {
            Configuration.getConfigurationDatabaseProperties().putAll(getApplicationDataRepository().getApplicationProperties((String)
                    applications.get(i)));
        }
        
    }

    public void setApplicationDataRepository(final ApplicationDataRepository applicationDataRepository) {
        this.applicationDataRepository = applicationDataRepository;
    }

    public ApplicationDataRepository getApplicationDataRepository() {
        return applicationDataRepository;
    }

    public void setApplications(List applications) {
        this.applications = applications;
    }

    public List getApplications() {
        return applications;
    }

}
