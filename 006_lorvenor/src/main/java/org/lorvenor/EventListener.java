package org.lorvenor;

/** Interface for listening to lifecycle events associated with a log level. */
public interface EventListener {
   /**
    * Every callback receives the LogLevel it concerns.
    */
   void onBegin(LogLevel level);

   boolean isReady(LogLevel level);

   void onResult(LogLevel level, Object value);

   void onFailure(LogLevel level, Object input, Throwable error);
}
