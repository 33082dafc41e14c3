/*
 * Random-value helpers reached through one shared instance; every call creates a new
 * java.util.Random instead of reusing one.
 */
package org.lorvenor;

import java.util.Random;

public final class RandomUtils {
   public static int calls;
   public static final RandomUtils instance = new RandomUtils();

   private RandomUtils() {
   }

   /**
    * Truncates toward zero: mean 100, deviation 10 and a draw of -1.27 give 87.3, which is
    * returned as 87.
    */
   public final int gaussianInt(int mean, int deviation) {
      return (int)(mean + new Random().nextGaussian() * deviation);
   }

   /**
    * When ClientState.getContexts() is non-null, fresh draws are taken until one lies within min
    * and max inclusive. A narrow range far from the mean can therefore take many draws.
    */
   public final int boundedGaussian(int min, int max, int mean, int deviation) {
      ApiContext[] contexts = ClientState.getContexts();
      int value = this.gaussianInt(mean, deviation);

      // Resample until the value lies within [min, max]
      do {
         if (value >= min) {
            if (contexts == null) {
               break;
            }

            if (value <= max) {
               break;
            }
         }

         value = this.gaussianInt(mean, deviation);
      } while(contexts != null);

      return value;
   }

   /**
    * Uses the two-argument Random.nextInt, so max is exclusive, and min must be below max or it
    * throws IllegalArgumentException.
    */
   public final int nextIntInRange(int min, int max) {
      return (new Random()).nextInt(min, max);
   }

   public final double nextDoubleInRange(double min, double max) {
      return min + new Random().nextDouble() * (max - min);
   }
}
