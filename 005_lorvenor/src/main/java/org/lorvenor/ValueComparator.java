package org.lorvenor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ValueComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {

        return ComparisonsKt.compareValues(Integer.valueOf(((ComponentNode) b).getDepth()), Integer.valueOf(((ComponentNode) a).getDepth()));
    }
}
