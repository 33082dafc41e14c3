package org.lorvenor;

import common.CurveMapper;
import common.Point;

public final class PowerCurveMapper implements CurveMapper {
    private final double scale;
    private final double jitter;
    private final double exponent;
    public static int count = 0;

    public PowerCurveMapper(double scale, double jitter, double exponent) {
        this.scale = scale;
        this.jitter = jitter;
        this.exponent = exponent;
    }

    @Override
    public Point map(double amount, double progress) {
        String guard = LabelSource.currentLabel();
        double eased = Math.pow(3.0 * Math.pow(progress, 2.0) - 2.0 * Math.pow(progress, 3.0), this.exponent);
        double x = amount / this.scale * eased;
        double y = amount / this.scale * eased;
        if (guard != null && progress > 0.8) {
            x += (Math.random() - 0.5) * this.jitter;
            y += (Math.random() - 0.5) * this.jitter;
        }
        return new Point(x, y);
    }
}
