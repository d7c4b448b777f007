package com.db.reflex.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * Caches each application's properties for the lifetime of the instance; later database changes
 * are not seen.
 */
public class ApplicationDataRepositoryImpl implements ApplicationDataRepository {

    private DataSource dataSource;
    private final Map cache = new HashMap();
    /**
     * The name is matched without regard to case, but the cache key keeps the caller's case, so
     * "App" and "app" are fetched and cached separately.
     */
    private String sql = "select PARAMETERNAME, PARAMETERVALUE from APPLICATIONDATA where lower(APPLICATION) = lower(?)";

    public Map getApplicationProperties(final String applicationName) {

        // An application with no rows still caches an empty map, so it is queried only once.
        if (cache.get(applicationName) == null) {

            JdbcTemplate template = new JdbcTemplate(getDataSource());
            final Map properties = new HashMap();

            template.query(sql, new String[] {applicationName}, new RowCallbackHandler() {
                public void processRow(ResultSet resultset) throws SQLException {
                    properties.put(resultset.getString("PARAMETERNAME"), resultset.getString("PARAMETERVALUE"));
                }
            });

            // Callers get a read-only view, so they cannot alter the cached entry.
            cache.put(applicationName, Collections.unmodifiableMap(properties));

        }

        return (Map) cache.get(applicationName);
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

}
