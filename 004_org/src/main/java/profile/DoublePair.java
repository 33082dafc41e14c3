package profile;

/** 004's name for {@link app.timing.Offset}. */
public class DoublePair extends app.timing.Offset {
    public DoublePair(double x, double y) {
        super(x, y);
    }
}
