package org.lorvenor;

import lang.TribotBasePatchData;

public class LoggingConfig {
   public static void setLogging(boolean enabled) {
      TribotBasePatchData.loggingEnabled = enabled;
      LorvenorRuntime.debug = enabled;
   }
}
