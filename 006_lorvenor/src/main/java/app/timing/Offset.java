package app.timing;

/** The point a {@link Curve} gives; the parts' other point types extend it. */
public class Offset {
    private final double x;
    private final double y;

    public Offset(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
