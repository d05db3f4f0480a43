// Stand-in for the BPS service client API (bpsService390.jar); see the class comment.
package com.ibm.sdwb.bps.util;

import java.util.Properties;

/**
 * Stand-in for the BPS client API's settings holder (bpsService390.jar). Keeps the properties the
 * client sets before it looks up the service server: "bps.hostName" and "bps.portNo".
 */
public class BpsProperty {
    private static Properties values = new Properties();

    /** Sets one property. */
    public static void setValue(String key, String value) {
        values.setProperty(key, value);
    }

    /** Returns a property, or null when it was never set. */
    public static String getValue(String key) {
        return values.getProperty(key);
    }
}
