package org.lorvenor;

import common.CurveMapper;
import common.Point;

public final class SquareCurveMapper implements CurveMapper {
    private final double divisor;
    public static int count = 0;

    public SquareCurveMapper(double divisor) {
        this.divisor = divisor;
    }

    @Override
    public Point map(double amount, double progress) {
        double squared = Math.pow(progress, 2.0);
        double x = amount / this.divisor * squared;
        double y = amount / this.divisor * squared;
        return new Point(x, y);
    }
}
