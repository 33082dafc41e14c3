package org.lorvenor;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;

/** Helper that decodes an encoded label. */
public final class StringTable {
   public static final String buildLabel() {
      int divisor = 11;
      int offset = 42;
      // Each entry equals code * divisor + offset.
      int[] encoded = new int[]{977, 1307, 1153, 1296, 537, 757, 1175, 1153, 1252, 1318};
      Collection<Character> chars = new ArrayList<>(encoded.length);
      // each character is stored as (code * divisor + offset)
      for (int code : encoded) {
         // Integer division; only entries that fit the formula exactly round-trip.
         chars.add((char) ((code - offset) / divisor));
      }
      return new String(CollectionsKt.toCharArray(chars));
   }

   /** Flag holder that 003 {@code PathPanel} reads and drops (dead). */
   public static String[] strings() {
      return null;
   }

   /** Flag holder of 001 TextUtil and 004 PauseIconRenderer: null is the working value. */
   public static String[] getStrings() {
      return null;
   }

   /** Flag holder of 004 IconComposable: null draws the icon. */
   public static Object getTable() {
      return null;
   }
}
