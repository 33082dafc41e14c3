package org.lorvenor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// 005's ValueComparator: menu entries, deepest first (004 and 006 hold other comparators under that name).
public final class MenuDepthComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {

        return ComparisonsKt.compareValues(Integer.valueOf(((ComponentNode) b).getDepth()), Integer.valueOf(((ComponentNode) a).getDepth()));
    }
}
