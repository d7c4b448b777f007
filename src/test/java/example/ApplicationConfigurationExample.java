/*
 * Stores two settings for a fixed user and application and commits them, then loads that
 * application's configuration over the same connection and prints it.
 */
package example;

import java.util.HashMap;

import com.db.reflex.database.connection.defaultImpl.DBConnectionImpl;
import com.db.reflex.database.load.ApplicationConfigurationLoad;
import com.db.reflex.database.store.ApplicationConfigurationStore;
import com.db.reflex.reflexIIutils.ReflexContext;

/**
 * Saves a user's configuration of an application and reads it back, through the database alias
 * "reflex" of database.properties.
 */
public class ApplicationConfigurationExample {

    public static void main(String[] args) throws Exception {
        // Only the user and application name are supplied, and both the store and the load take
        // this context.
        ReflexContext context = new ReflexContext() {
            public String getApplicationUser() {
                return "example.user";
            }

            public String getApplicationName() {
                return "ExampleGui";
            }
        };
        DBConnectionImpl conn = new DBConnectionImpl();
        conn.connect("reflex", "user", "pw");

        HashMap config = new HashMap();
        config.put("window.width", "1024");
        config.put("theme", "dark");
        new ApplicationConfigurationStore(conn, context).saveAppConfig(config);
        // Commits on the JDBC connection under DBConnectionImpl before the configuration is read
        // back and the connection is closed.
        conn.getConnection().commit();

        System.out.println("Configuration of " + context.getApplicationUser() + " in " + context.getApplicationName()
                           + ": " + new ApplicationConfigurationLoad(conn, context).getApplicationConfiguration());
        conn.disconnect();
    }
}
