package core;

/** The point 004 SigmoidMapper gives: an {@link app.timing.Offset}. */
public class Vector2 extends app.timing.Offset {
    public Vector2(double x, double y) {
        super(x, y);
    }
}
