/*
 * Maps a position and a growth value to a vector with two equal components: the position divided
 * by divisor, scaled by a logistic curve of growth centred on midpoint.
 */
package org.lorvenor;

import core.Vector2;
import core.VectorMapper;

public final class SigmoidMapper implements VectorMapper {
    private final double divisor;
    private final double steepness;
    private final double midpoint;
    public static int instanceCount;

    public SigmoidMapper(double scaleDivisor, double curveSteepness, double curveMidpoint) {
        this.divisor = scaleDivisor;
        this.steepness = curveSteepness;
        this.midpoint = curveMidpoint;
    }

    @Override
    public Vector2 map(double positionNorm, double growthNorm) {
        // The factor lies between 0 and 1 and is 0.5 when growth equals midpoint; for example,
        // position 10 and divisor 2 give 5 * 0.5 = 2.5 on each axis.
        double scaleFactor = 1.0 / (1.0 + Math.exp(-steepness * (growthNorm - midpoint)));
        // A zero divisor gives infinite or NaN components instead of throwing.
        double adjustedX = positionNorm / divisor;
        double adjustedY = positionNorm / divisor;
        return new Vector2(adjustedX * scaleFactor, adjustedY * scaleFactor);
    }
}
