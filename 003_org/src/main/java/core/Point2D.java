package core;

/** A point a {@link Curve} gives: an {@link app.timing.Offset}. */
public class Point2D extends app.timing.Offset {
    public Point2D(double x, double y) {
        super(x, y);
    }
}
