/*
 * Orders ComponentNode objects by a delegate comparator and breaks ties by each node's index, but
 * only while ClientState.getApis() returns non-null.
 */
package org.lorvenor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class MenuIndexComparator<T> implements Comparator {
    final Comparator delegate;

    public MenuIndexComparator(Comparator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object first, Object second) {
        ClientContext[] apis = ClientState.getApis();
        int result = this.delegate.compare(first, second);
        if (apis != null) {
            if (result == 0) {
                // Both arguments are cast to ComponentNode, so other types throw
                // ClassCastException here; for example, indices 3 and 5 give a negative result,
                // putting the index-3 node first.
                result = ComparisonsKt.compareValues(Integer.valueOf(((ComponentNode) first).getIndex()), Integer.valueOf(((ComponentNode) second).getIndex()));
            }
        }

        return result;
    }
}
