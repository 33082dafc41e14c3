/*
 * Immutable pair of an Integer key and a String label, typed as Either; both are fixed at
 * construction, and neither is checked, so either may be null.
 */
package org.lorvenor;

public final class IntStringPair<T> implements Either<T> {
    public static int count = 0;

    private final String label;

    private final Integer key;

    public final String getLabel() {
        return label;
    }

    public final Integer getKey() {
        return key;
    }

    public IntStringPair(Integer key, String label) {
        this.key = key;
        this.label = label;
    }
}
