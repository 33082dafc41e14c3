package org.lorvenor;

/**
 * Wrapper used by providers that surface TrBaseItem instances.
 */
public interface ItemProvider<T extends TrBaseItem> {
    /**
     * Name of the provided item.
     */
    String getName();
    T getItem();
}
