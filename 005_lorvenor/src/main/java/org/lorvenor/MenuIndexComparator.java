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
        int result;
        result = this.delegate.compare(first, second);
        if (apis != null) {
            if (result == 0) {
                int index = ((ComponentNode) first).getIndex();
                Integer boxed = Integer.valueOf(index);
                Comparable firstIndex = (Comparable) boxed;
                index = ((ComponentNode) second).getIndex();
                boxed = Integer.valueOf(index);
                Comparable secondIndex = (Comparable) boxed;
                result = ComparisonsKt.compareValues(firstIndex, secondIndex);
            }
        }

        return result;
    }
}
