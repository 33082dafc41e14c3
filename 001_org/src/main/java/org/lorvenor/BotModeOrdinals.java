package org.lorvenor;

// Maps ScriptType ordinals to switch case numbers
public final class BotModeOrdinals {
   public static final int[] ordinalMap;

   static {
      int[] mapping = new int[ScriptType.values().length];
      int ordinal = ScriptType.ChickenKiller.ordinal();
      mapping[ordinal] = 1;
      ordinal = ScriptType.PowerMiner.ordinal();
      mapping[ordinal] = 2;
      ordinal = ScriptType.PerformanceTester.ordinal();
      mapping[ordinal] = 3;

      ordinalMap = mapping;
   }
}
