package org.lorvenor;

/** Parses a decimal text as {@code Double} ({@link NumberParser}). */
public final class DoubleParser implements NumberParser<Double> {
    @Override
    public Double parse(String input) {
        return Double.valueOf(input);
    }
}
