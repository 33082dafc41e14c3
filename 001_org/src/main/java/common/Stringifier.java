package common;

/** Turns a value into its text (001 TextUtil); 004 names it core.PayloadParser. */
public final class Stringifier {
    public static String describe(Object value) {
        return String.valueOf(value);
    }
}
