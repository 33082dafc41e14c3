/*
 * One call sets the same logging flag in both HostBasePatchData and LorvenorRuntime.
 */
package org.lorvenor;

import lang.HostBasePatchData;

public class LoggingController {
    public static void setLoggingEnabled(boolean enabled) {
        HostBasePatchData.loggingEnabled = enabled;
        LorvenorRuntime.debug = enabled;
    }
}
