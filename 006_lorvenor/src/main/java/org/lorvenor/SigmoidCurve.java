/*
 * Scales an x distance by a logistic factor of a y value, and holds a shared string array that
 * gets two slots when the class loads.
 */
package org.lorvenor;

import app.timing.Curve;
import app.timing.Offset;

/** Curve implementation that shapes amplitude using a sigmoid function. */
public final class SigmoidCurve implements Curve {
   private final double scale;
   private final double steepness;
   private final double midpoint;
   public static int counter;
   private static String[] cache;

   public SigmoidCurve(double scale, double steepness, double midpoint) {
      this.scale = scale;
      this.steepness = steepness;
      this.midpoint = midpoint;
   }

   @Override
   public Offset interpolate(double destX, double destY) {
      // At destY equal to midpoint the factor is 0.5, so destX 10 with scale 2 gives 10 / 2 * 0.5
      // = 2.5 for both components.
      double sigmoid = 1.0 / (1.0 + Math.exp(-this.steepness * (destY - this.midpoint)));
      double x = destX / this.scale * sigmoid;
      double y = destX / this.scale * sigmoid;
      return new Offset(x, y);
   }

   public static void setCache(String[] values) {
      cache = values;
   }

   public static String[] getCache() {
      return cache;
   }

   static {
      // Runs once at class load, so a later setCache call replaces this default array.
      if (getCache() == null) {
         setCache(new String[2]);
      }

   }
}
