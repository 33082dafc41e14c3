package core;

/** 004's name for {@link app.timing.Curve}. */
public interface VectorMapper extends app.timing.Curve {
    Vector2 map(double x, double y);

    @Override
    default app.timing.Offset interpolate(double x, double y) {
        return map(x, y);
    }
}
