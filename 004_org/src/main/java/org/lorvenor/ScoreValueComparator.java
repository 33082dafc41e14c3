/*
 * Sorts Scored items in ascending order of the integer score each reports for the one Source key
 * given at construction.
 */
package org.lorvenor;

import java.util.Comparator;
import org.lorvenor.Scores.Source;

import kotlin.comparisons.ComparisonsKt;

public final class ScoreValueComparator<T> implements Comparator {
   final Source key;

   public ScoreValueComparator(Source key) {
      this.key = key;
   }

   @Override
   public final int compare(Object first, Object second) {
      Scored a = (Scored)first;
      Registry.snapshot();
      Comparable scoreA = Integer.valueOf(a.score((Key)(Object)this.key));
      Scored b = (Scored)second;

      try {
         // compareValues on the boxed scores gives the usual sign: scores 3 and 7 yield a negative
         // result, which places first before second.
         int result = ComparisonsKt.compareValues(scoreA, Integer.valueOf(b.score((Key)(Object)this.key)));
         if (Flags.Frame.isActive()) {
            Registry.store(new Flags.Frame[5]);
         }

         return result;
      } catch (RuntimeException e) {
         throw rethrow(e);
      }
   }

   private static RuntimeException rethrow(RuntimeException e) {
      return e;
   }
}
