package common;

/** 004's name for {@link app.timing.Curve}. */
public interface CurveMapper extends app.timing.Curve {
    Point map(double x, double y);

    @Override
    default app.timing.Offset interpolate(double x, double y) {
        return map(x, y);
    }
}
