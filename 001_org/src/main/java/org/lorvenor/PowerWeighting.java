package org.lorvenor;

import app.timing.Curve;
import app.timing.Offset;

public final class PowerWeighting implements Curve {
    public static int counter;

    private final double divisor;

    public PowerWeighting(double divisor) {
        this.divisor = divisor;
    }

    @Override
    public Offset interpolate(double strength, double index) {
        // Squares the index: index 3, strength 10, divisor 5 gives 10 / 5 * 9 = 18 on both axes.
        double weight = Math.pow(index, 2.0);
        double dX = strength / divisor * weight;
        double dY = strength / divisor * weight;
        return new Offset(dX, dY);
    }
}
