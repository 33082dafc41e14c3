/*
 * A subclass of Error, so catch (Exception) blocks do not trap it; it also keeps a static string
 * array shared through its setter and getter.
 */
package org.lorvenor.api;

public final class ScriptStoppedException extends Error {
  private static String[] cachedStrings;
  public static int $stable;

  public static void setCachedStrings(String[] strings) {
    cachedStrings = strings;
  }

  public static String[] getCachedStrings() {
    return cachedStrings;
  }

  static {
    if (getCachedStrings() != null) {
      setCachedStrings(new String[2]);
    }
  }
}
