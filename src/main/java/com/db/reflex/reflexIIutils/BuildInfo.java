package com.db.reflex.reflexIIutils;

import java.io.InputStream;
import java.util.Properties;

/**
 * The build's version, from build.properties that Maven fills at build time.
 */
public class BuildInfo {

    public static String getVersion() {
        Properties properties = new Properties();
        // The name is relative, so the file is looked up in BuildInfo's package directory. A
        // missing file leaves the properties empty.
        try (InputStream in = BuildInfo.class.getResourceAsStream("build.properties")) {
            if (null != in) {
                properties.load(in);
            }
        } catch (Exception ex) {
            // no version known
        }
        String version = properties.getProperty("version");
        // A value still starting with "$" was not filled in at build time. Like a missing file or
        // key, it gives "0.0.0".
        return (null == version || version.startsWith("$")) ? "0.0.0" : version;
    }
}
