package core;

/** A mouse-speed {@link app.timing.Curve} that gives its point by {@link #mapPoint}. */
public interface Curve extends app.timing.Curve {
    Point2D mapPoint(double x, double y);

    @Override
    default app.timing.Offset interpolate(double x, double y) {
        return mapPoint(x, y);
    }
}
