package org.lorvenor;

/** Parses a decimal text as {@code Long} ({@link NumberParser}). */
public final class LongParser implements NumberParser<Long> {
    @Override
    public Long parse(String input) {
        return Long.valueOf(input);
    }
}
