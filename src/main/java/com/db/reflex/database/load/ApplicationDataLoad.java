package com.db.reflex.database.load;

import com.db.reflex.database.connection.DBConnection;
import com.db.reflex.database.connection.defaultImpl.DBConnectionImpl;
import com.db.reflex.database.data.ApplicationData;
import com.db.reflex.database.exception.DBConnectException;
import com.db.reflex.database.exception.DBException;
import com.db.reflex.database.exception.DBReadException;
import com.db.reflex.reflexIIutils.Configuration;
import com.db.reflex.reflexIIutils.ConfigurationException;
import com.db.reflex.reflexIIutils.MultiMap;
import com.db.reflex.reflexIIutils.Utils;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This is the data loader class for the configuration data 
 * that is stored in the reflex database table 
 * called Application Data. It is accessed primarily using
 * the application name parameter.
 * @see DBBaseLoad
 * 
 */
public class ApplicationDataLoad extends DBBaseLoad {
	private static final Logger log = Utils.getLogger(ApplicationDataLoad.class);

	protected static final String getApplicationData = "select parametername, parametervalue, orderfield\n" +
														"from ApplicationData where lower(Application) = lower(?)";
	
	/**
	 * Construct the data loader
	 * @param _conn the connection
	 */
	public ApplicationDataLoad(DBConnection _conn) throws DBException {
		super(_conn);
	}

	/**
	 * Load and return a MultiMap containing the configuration data.
	 * @param _appname the application name for this data 
	 * @return MultiMap containing the configuration
	 * @throws DBConnectException if could not connect to db
	 * @throws DBReadException if could not load from the db
	 * @throws ConfigurationException 
	 */
	public MultiMap loadm(String _appname) throws DBConnectException, DBReadException, ConfigurationException {
		// Unlike load, this stores each value in a MultiMap. loadConfiguration reads the entries
		// back one per value.
		MultiMap map;

		try {
			loadData(_appname);

			map = new MultiMap();
			while (resultSet.next()) {
				String paramname = resultSet.getString("parametername");
				String paramvalue = resultSet.getString("parametervalue");
				int order = resultSet.getInt("orderfield");

				ApplicationData data = new ApplicationData(paramvalue, order);
				
				// This allows the order in which we get
				// the results to be preserved when there are
				// multiple values returned for a parameter
				map.put(paramname, data);
			}
		} catch (SQLException ex) {
			throw new DBReadException(ex);
		} finally {
			close();
		}

		return map;
	}

	/**
	 * Groups values by parameter name into a Vector, in the order the rows come back. No ORDER BY
	 * is used, so that order is whatever the database returns.
	 */
	public HashMap load(String _appname) throws DBConnectException, DBReadException, ConfigurationException {
		HashMap map;

		try {
			loadData(_appname);

			map = new HashMap();
			while (resultSet.next()) {
				String paramname = resultSet.getString("parametername");
				String paramvalue = resultSet.getString("parametervalue");
				int order = resultSet.getInt("orderfield");

				ApplicationData data = new ApplicationData(paramvalue, order);
				
				// This allows the order in which we get
				// the results to be preserved when there are
				// multiple values returned for a parameter
				Vector values;
				if (map.containsKey(paramname)) {
					// map contains this paramname already
					values = (Vector) map.get(paramname);
					
				} else {
					values = new Vector();
				}
				values.add(data);
				map.put(paramname, values);
			}
		} catch (SQLException ex) {
			throw new DBReadException(ex);
		} finally {
			close();
		}

		return map;
	}

	/**
	 * Only the ReflexJMS and ReflexSMTP names, matched case-insensitively, get a suffix. With
	 * jmsLocation unset and jmsEnv "prod", "ReflexJMS" becomes "ReflexJMS-UK-prod" and
	 * "ReflexSMTP" becomes "ReflexSMTP-prod". The table query then matches the name
	 * case-insensitively.
	 */
	protected void loadData(String _appname) throws DBConnectException, SQLException, ConfigurationException {

		// qualify the application name with the JMS location
		// and/or environment it is deployed in
		if (0 == _appname.compareToIgnoreCase("ReflexJMS")) {
			String jmsLocation = Configuration.getProperty("jmsLocation", "uk").toUpperCase();
			String jmsEnv = Configuration.getProperty("jmsEnv", true);
			_appname = _appname + "-" + jmsLocation + "-" + jmsEnv;
		} else if (0 == _appname.compareToIgnoreCase("ReflexSMTP")) {
			String jmsEnv = Configuration.getProperty("jmsEnv", true);
			_appname = _appname + "-" + jmsEnv;
		}

		execute(getApplicationData, new String[] { _appname });
	}

	/**
	 * Does nothing, so this loader never writes.
	 */
	public void save() {
	}
	
	/**
	 * Opens a new connection on every call, and disconnects it before returning.
	 */
	public static Configuration loadConfiguration(String appName)
	throws DBConnectException, DBReadException, DBException, ConfigurationException {
		
		DBConnection conn = new DBConnectionImpl();
		conn.connect();
		
		try {
			return loadConfiguration(conn, appName);
		} finally {
			conn.disconnect();
		}
	}
	
	/**
	 * Copies the loaded rows into the shared database properties of Configuration. For ReflexSMTP,
	 * smtp.to and smtp.cc are appended to rather than overwritten.
	 */
	public static Configuration loadConfiguration(DBConnection conn, String appName) 
	throws DBConnectException, DBReadException, DBException, ConfigurationException {

		ApplicationDataLoad adl = new ApplicationDataLoad(conn);
		MultiMap ad = adl.loadm(appName);
		
		// Both keys are cleared first, so the appending below starts from empty instead of adding
		// to values from an earlier load.
		if (appName.equalsIgnoreCase("ReflexSMTP")) {
			Configuration.deleteProperty("smtp.to");
			Configuration.deleteProperty("smtp.cc");
		}
		
		for (Iterator iter = ad.entrySet().iterator(); iter.hasNext(); ) {
			Map.Entry e = (Map.Entry) iter.next();
			String key = (String) e.getKey();

			if (appName.equalsIgnoreCase("ReflexSMTP") &&
					(key.equalsIgnoreCase("smtp.to") || key.equalsIgnoreCase("smtp.cc"))) {
				
				// Several rows for one key arrive as separate entries here. Each one joins the
				// earlier value with a comma, for example "a" then "b" gives "a,b".
				String current = (String) Configuration.getConfigurationDatabaseProperties().get(key);
				
				if (null == current) {
					Configuration.getConfigurationDatabaseProperties().put(key, ((ApplicationData) e.getValue()).value);
					log.debug("Creating " + key + " = " + ((ApplicationData) e.getValue()).value);
				} else {
					current = current + "," + ((ApplicationData) e.getValue()).value;
					Configuration.getConfigurationDatabaseProperties().put(key, current);
					log.debug("Adding " + ((ApplicationData) e.getValue()).value + " to " + key + " = " + current);		
				}
				
			} else {
				// For every other key a later entry overwrites an earlier one.
				Configuration.getConfigurationDatabaseProperties().put(key, ((ApplicationData) e.getValue()).value);
			}
		}
			
		return Configuration.getInstance();
	}
	
	/**
	 * Manual check: loads the ReflexSMTP data both ways, prints it, then sends a test mail. Any
	 * exception exits with status -1.
	 */
	public static void main(String[] args) {
		Properties props = new Properties();
		props.put("log4j.rootCategory", "DEBUG, A1");
		props.put("log4j.appender.A1", "org.apache.log4j.ConsoleAppender");
		props.put("log4j.appender.A1.layout", "org.apache.log4j.TTCCLayout");

		PropertyConfigurator.configure(props);

		DBConnection con = new DBConnectionImpl();
		try {
			con.connect("devdb.example", 
						"jdbc:oracle:thin:@dbhost.example:1521:devdb",
						"db_user", "<DB_PASSWORD>");

			ApplicationDataLoad config = new ApplicationDataLoad(con);
			MultiMap entries = config.loadm("ReflexSMTP");
			
			HashMap grouped = config.load("ReflexSMTP");
			
			for (Iterator it = grouped.keySet().iterator(); it.hasNext(); ) {
				String paramName = (String) it.next();
				System.out.println("Parameter: " + paramName);
				Vector values = (Vector) grouped.get(paramName);
				for (int i=0; i<values.size(); i++) {
					ApplicationData data = (ApplicationData) values.get(i);
					System.out.println("Value = " + data.value);
					System.out.println("Order = " + data.order);
				}
			}
			
			System.out.println(entries.size());
			con.disconnect();
			Utils.sendMail("My subject", "Hey, this is me", "someone@mail.example");
		} catch (Exception ex) {
			System.out.flush();
			ex.printStackTrace();
			System.exit(-1);
		}
	}
}
