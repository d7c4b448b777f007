package com.db.reflex.database;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.jdbc.core.SqlOutParameter;
import org.springframework.jdbc.core.SqlParameter;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.object.StoredProcedure;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Reads with a plain query and writes through two stored procedures, both bound to one data
 * source.
 */
public class ApplicationConfigurationRepositoryImpl implements ApplicationConfigurationRepository {
    
    private static final String RESULT = "RESULT";
    private static final String ERROR = "ERROR";
    private static final String PARAMETERTEXT = "PARAMETERTEXT";
    private static final String PARAMETERNAME = "PARAMETERNAME";
    private static final String APPLICATION = "APPLICATION";
    private static final String ACCOUNT = "ACCOUNT";
    private DataSource dataSource;
    private PlatformTransactionManager transactionManager;
    private StoredProcedure saveAppConfigurationStoredProcedure =  new SaveApplicationConfigurationProcedure();
    private StoredProcedure deleteAppConfigurationStoredProcedure =  new DeleteApplicationConfigurationProcedure();
    private String sql = "select PARAMETERNAME, PARAMETERTEXT from APPLICATIONCONFIGURATION where APPLICATION = ? and ORACLEACCOUNT = ?";
    private String saveProcedureSQL = "PKG_RMS_UTIL.SAVE_APP_CONFIGURATION";
    private String deleteProcedureSQL = "PKG_RMS_UTIL.DELETE_APP_CONFIGURATION";
    

    /**
     * Must run after setDataSource and before any call, since the procedures and transaction
     * manager are built from the data source here.
     */
    public void init() {
        saveAppConfigurationStoredProcedure.setDataSource(dataSource);
        saveAppConfigurationStoredProcedure.setSql(saveProcedureSQL);
        deleteAppConfigurationStoredProcedure.setDataSource(dataSource);
        deleteAppConfigurationStoredProcedure.setSql(deleteProcedureSQL);
        transactionManager = new DataSourceTransactionManager(dataSource);
    }

    /**
     * Returns a new, mutable map of parameter name to text; it is empty when no rows match, and a
     * repeated name keeps the last row read.
     */
    public Map getApplicationConfiguration(final String account, final String application) {
        JdbcTemplate template = new JdbcTemplate(getDataSource());

        final Map ret = new HashMap();        

        // Bind order follows the placeholders in sql: application first, then account.
        template.query(sql, new String[]{application, account},
                       new RowCallbackHandler() {
                           public void processRow(ResultSet resultset) throws SQLException {
                               ret.put(resultset.getString(PARAMETERNAME), resultset.getString(PARAMETERTEXT));
                           }
                       });
        return ret;
    }

    /**
     * Replaces the whole stored configuration with applicationData inside one transaction, so a
     * failed procedure call rolls back the deletes too.
     */
    public void saveApplicationConfiguration(final String account, final String application, final Map applicationData) {

        TransactionTemplate template  = new TransactionTemplate(transactionManager);
        template.execute(new TransactionCallbackWithoutResult() {

                            protected void doInTransactionWithoutResult(TransactionStatus status) {

                                Map parameters = new HashMap();
                                parameters.put(APPLICATION, application);
                                parameters.put(ACCOUNT, account);

                                // The current names are read inside the transaction so that each
                                // of them is deleted before the new set is written.
                                Map old = getApplicationConfiguration(account, application);

                                Iterator iterator = old.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    // The same parameter map is reused, and only PARAMETERNAME
                                    // changes per delete.
                                    parameters.put(PARAMETERNAME, key);
                                    deleteAppConfigurationStoredProcedure.execute(parameters);
                                }

                                // An empty applicationData leaves the configuration empty after
                                // the deletes.
                                iterator = applicationData.keySet().iterator();
                                while (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    parameters.put(PARAMETERNAME, key);
                                    // Keys and values are passed to the procedure as they are, so
                                    // they must be strings to fit the VARCHAR parameters.
                                    parameters.put(PARAMETERTEXT, applicationData.get(key));
                                    saveAppConfigurationStoredProcedure.execute(parameters);
                                }
                            }
                        });
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    /**
     * Parameters are declared by name, and the map passed to execute is matched against these
     * names.
     */
    private class DeleteApplicationConfigurationProcedure extends StoredProcedure {

        public DeleteApplicationConfigurationProcedure() {
            declareParameter(new SqlParameter(ACCOUNT, Types.VARCHAR));
            declareParameter(new SqlParameter(APPLICATION, Types.VARCHAR));
            declareParameter(new SqlParameter(PARAMETERNAME, Types.VARCHAR));
            declareParameter(new SqlOutParameter(RESULT, Types.VARCHAR));
        }
    }

    /**
     * The ERROR and RESULT output values come back in the map returned by execute, and
     * saveApplicationConfiguration does not read them.
     */
    private class SaveApplicationConfigurationProcedure extends StoredProcedure {
        
        public SaveApplicationConfigurationProcedure() {
            declareParameter(new SqlParameter(ACCOUNT, Types.VARCHAR));
            declareParameter(new SqlParameter(APPLICATION, Types.VARCHAR));
            declareParameter(new SqlParameter(PARAMETERNAME, Types.VARCHAR));
            declareParameter(new SqlParameter(PARAMETERTEXT, Types.VARCHAR));
            declareParameter(new SqlOutParameter(ERROR, Types.INTEGER));
            declareParameter(new SqlOutParameter(RESULT, Types.VARCHAR));
        }
    }
}
