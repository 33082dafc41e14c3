package org.lorvenor;

/** Parses a decimal text as {@code Integer} ({@link NumberParser}). */
public final class IntegerParser implements NumberParser<Integer> {
    @Override
    public Integer parse(String input) {
        return Integer.valueOf(input);
    }
}
