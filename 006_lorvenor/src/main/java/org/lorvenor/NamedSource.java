package org.lorvenor;

/**
 * Interface for sources that expose a name.
 */
public interface NamedSource extends TrBaseItem {
    /**
     * Redeclares getName from TrBaseItem.
     */
    @Override
    String getName();
}
