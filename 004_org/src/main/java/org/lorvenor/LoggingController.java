package org.lorvenor;

import lang.TribotBasePatchData;

public class LoggingController {
    /**
     * Sets both flags to the same value. The two writes are not atomic together.
     */
    public static void setLoggingEnabled(boolean enabled) {
        TribotBasePatchData.loggingEnabled = enabled;
        LorvenorRuntime.debug = enabled;
    }
}
