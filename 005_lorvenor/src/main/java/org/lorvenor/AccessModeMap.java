/*
 * Builds, once when the class loads, a table indexed by AccessMode ordinal that gives ALWAYS 1,
 * READ_ONLY 2 and NEVER 3, so switches can use fixed case numbers; any other ordinal reads 0.
 */
package org.lorvenor;

// Switch lookup table for AccessMode ordinals
public final class AccessModeMap {
   public static final int[] accessModeOrdinals;

   static {
      int[] ordinals = new int[AccessMode.values().length];

      // Each store has its own try, so if a constant is absent at run time the NoSuchFieldError is
      // swallowed and only that slot stays 0.
      try {
         ordinals[AccessMode.ALWAYS.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[AccessMode.READ_ONLY.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }

      try {
         ordinals[AccessMode.NEVER.ordinal()] = 3;
      } catch (NoSuchFieldError ignored) {
      }

      accessModeOrdinals = ordinals;
   }
}
