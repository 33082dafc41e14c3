package org.lorvenor;

/** Parses a decimal text as {@code Float} ({@link NumberParser}). */
public final class FloatParser implements NumberParser<Float> {
    @Override
    public Float parse(String input) {
        return Float.valueOf(input);
    }
}
