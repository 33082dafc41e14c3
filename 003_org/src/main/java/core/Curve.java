package core;

/** 003's name for {@link app.timing.Curve}. */
public interface Curve extends app.timing.Curve {
    Point2D mapPoint(double x, double y);

    @Override
    default app.timing.Offset interpolate(double x, double y) {
        return mapPoint(x, y);
    }
}
