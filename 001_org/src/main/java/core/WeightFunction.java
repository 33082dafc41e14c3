package core;

/** 001's name for {@link app.timing.Curve}. */
public interface WeightFunction extends app.timing.Curve {
    Vector2 weigh(double x, double y);

    @Override
    default app.timing.Offset interpolate(double x, double y) {
        return weigh(x, y);
    }
}
