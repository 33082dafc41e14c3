package org.lorvenor;

import app.timing.Curve;
import app.timing.Offset;

public final class SigmoidWeighting implements Curve {
    public static int counter;

    private final double divisor;
    private final double steepness;
    private final double midpoint;

    public SigmoidWeighting(double divisor, double steepness, double midpoint) {
        this.divisor = divisor;
        this.steepness = steepness;
        this.midpoint = midpoint;
    }

    @Override
    public Offset interpolate(double strength, double index) {
        // Logistic factor between 0 and 1, exactly 0.5 when index equals midpoint; larger
        // steepness sharpens the rise. Both axes get equal values.
        double sigmoid = 1.0 / (1.0 + Math.exp(-steepness * (index - midpoint)));
        double dX = strength / divisor * sigmoid;
        double dY = strength / divisor * sigmoid;
        return new Offset(dX, dY);
    }
}
