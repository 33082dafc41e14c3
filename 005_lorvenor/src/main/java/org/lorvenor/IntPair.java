/*
 * Mutable holder of two ints, both starting at 0, with plain getters and setters that do no
 * checks.
 */
package org.lorvenor;

public final class IntPair {
   public static final int SIZE = 8;
   private int first;
   private int second;

   public final int getFirst() {
      return this.first;
   }

   public final void setFirst(int value) {
      this.first = value;
   }

   public final int getSecond() {
      return this.second;
   }

   public final void setSecond(int value) {
      this.second = value;
   }
}
