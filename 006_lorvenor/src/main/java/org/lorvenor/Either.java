package org.lorvenor;

/**
 * Sealed type that is either a Present value wrapper or an IntStringPair.
 *
 * @param <T> the type of the contained value when present
 */
public sealed interface Either<T> permits IntStringPair, Present {

}
