package support;

/** A mouse-speed {@link app.timing.Curve} that gives its point by {@link #evaluate}. */
public interface Curve extends app.timing.Curve {
    Point2D evaluate(double x, double y);

    @Override
    default app.timing.Offset interpolate(double x, double y) {
        return evaluate(x, y);
    }
}
