package org.lorvenor;

import lang.HostBasePatchData;

public class LoggingConfig {
   public static void setLogging(boolean enabled) {
      HostBasePatchData.loggingEnabled = enabled;
      LorvenorRuntime.debug = enabled;
   }
}
