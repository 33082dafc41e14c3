package common;

/** 001's name for {@link app.timing.Offset}. */
public class Offset extends app.timing.Offset {
    public Offset(double x, double y) {
        super(x, y);
    }
}
