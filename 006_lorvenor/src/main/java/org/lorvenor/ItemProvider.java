package org.lorvenor;

/**
 * Wrapper used by providers that surface NamedItem instances.
 */
public interface ItemProvider<T extends NamedItem> {
    /**
     * Name of the provided item.
     */
    String getName();
    T getItem();
}
