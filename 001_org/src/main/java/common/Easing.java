package common;

/** 001's name for {@link app.timing.Curve}. */
public interface Easing extends app.timing.Curve {
    Offset ease(double x, double y);

    @Override
    default app.timing.Offset interpolate(double x, double y) {
        return ease(x, y);
    }
}
