/*
 * Scales distance/scale by a logistic factor of time. The factor rises from near 0 to near 1
 * around midpoint, at a rate set by steepness.
 */
package org.lorvenor;

import support.Curve;
import support.Point2D;

public final class SigmoidScaler implements Curve {
    private final double scale;
    private final double steepness;
    private final double midpoint;

    public SigmoidScaler(double scale, double steepness, double midpoint) {
        this.scale = scale;
        this.steepness = steepness;
        this.midpoint = midpoint;
    }

    @Override
    public Point2D evaluate(double distance, double time) {
        // At time equal to midpoint the factor is 0.5, so distance 100 with scale 2 gives 25 for
        // both coordinates.
        double sigmoid = 1.0 / (1.0 + Math.exp(-steepness * (time - midpoint)));

        return new Point2D(
                (distance / scale) * sigmoid,
                (distance / scale) * sigmoid
        );
    }
}
