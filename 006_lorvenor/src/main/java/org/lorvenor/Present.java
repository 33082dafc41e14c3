package org.lorvenor;

/** Either implementation carrying the payload value. */
public final class Present<T> implements Either<T> {
    /**
     * May hold null; the constructor does not check its input.
     */
    private final T value;
    public static int created;

    public Present(T input) {
        this.value = input;
    }

    public final T getValue() {
        return value;
    }
}
