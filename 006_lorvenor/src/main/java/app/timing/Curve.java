package app.timing;

/** A mouse-speed curve: maps a distance and a progress to an offset; the parts' other curve names extend it. */
public interface Curve {
    Offset interpolate(double x, double y);
}
