package org.lorvenor;

import app.timing.Curve;
import app.timing.Offset;
import common.FlagHolder;

public final class CurveEasing implements Curve {
    private final double exponent;
    private final double jitter;
    private final double scale;
    public static int count;

    public CurveEasing(double scale, double jitter, double exponent) {
        this.scale = scale;
        this.jitter = jitter;
        this.exponent = exponent;
    }

    @Override
    public Offset interpolate(double t, double p) {
        double base = (3 * Math.pow(p, 2) - 2 * Math.pow(p, 3));
        double easedBase = Math.pow(base, this.exponent);
        FlagHolder[] hooks = PaintSource.getHooks();
        double x = (t / this.scale) * easedBase;
        double y = (t / this.scale) * easedBase;

        if (hooks == null) {
            y = p + 0.8;
            return new Offset(x, y);
        }
        if (!(p > 0.8)) {
            return new Offset(x, y);
        }

        x += (Math.random() - 0.5) * this.jitter;
        y += (Math.random() - 0.5) * this.jitter;

        return new Offset(x, y);
    }
}
