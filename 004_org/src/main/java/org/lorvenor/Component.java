package org.lorvenor;

/** 004's name for {@link app.timing.Curve}. */
public interface Component extends app.timing.Curve {
    profile.DoublePair evaluate(double x, double y);

    @Override
    default app.timing.Offset interpolate(double x, double y) {
        return evaluate(x, y);
    }
}
