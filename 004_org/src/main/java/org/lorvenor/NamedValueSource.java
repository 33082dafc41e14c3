package org.lorvenor;

/**
 * Pairs a name with a value whose type must extend core.Element.
 */
public interface NamedValueSource<T extends core.Element> {
    String getName();

    T getValue();
}
