package core;

/** 004's name for {@link common.Stringifier} (ObjectStringHelper). */
public final class PayloadParser {
    public static String stringify(Object value) {
        return common.Stringifier.describe(value);
    }
}
