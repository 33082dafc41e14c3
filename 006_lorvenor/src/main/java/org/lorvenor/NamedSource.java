package org.lorvenor;

/**
 * Interface for sources that expose a name.
 */
public interface NamedSource extends NamedItem {
    /**
     * Redeclares getName from NamedItem.
     */
    @Override
    String getName();
}
