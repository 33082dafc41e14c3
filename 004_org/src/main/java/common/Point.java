package common;

/** 004's name for {@link app.timing.Offset}. */
public class Point extends app.timing.Offset {
    public Point(double x, double y) {
        super(x, y);
    }
}
