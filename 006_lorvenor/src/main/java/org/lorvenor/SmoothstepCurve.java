/*
 * Scales a distance by the smoothstep of a progress value raised to an exponent. Near the end of
 * the progress range, it adds independent random jitter to each axis.
 */
package org.lorvenor;

import app.timing.Curve;
import app.timing.Offset;

/** Curve implementation that applies a smoothstep factor to a normalized amplitude. */
public final class SmoothstepCurve implements Curve {
   private final double scale;
   private final double jitter;
   private final double exponent;
   public static int counter;

   public SmoothstepCurve(double scale, double jitter, double exponent) {
      this.scale = scale;
      this.jitter = jitter;
      this.exponent = exponent;
   }

   @Override
   public Offset interpolate(double destX, double destY) {
      // Smoothstep 3t²−2t³ maps 0 to 0, 0.5 to 0.5 and 1 to 1.
      double smooth = 3 * Math.pow(destY, 2.0) - 2 * Math.pow(destY, 3.0);
      double base = Math.pow(smooth, this.exponent);
      double x = destX / this.scale * base;
      double y = destX / this.scale * base;
      // Only for destY above 0.8, each axis shifts by a uniform amount in [-jitter/2, jitter/2),
      // so repeated calls differ.
      if (destY > 0.8) {
         x += (Math.random() - 0.5) * this.jitter;
         y += (Math.random() - 0.5) * this.jitter;
      }
      return new Offset(x, y);
   }
}
