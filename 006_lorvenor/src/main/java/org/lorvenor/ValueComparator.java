package org.lorvenor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ValueComparator<T> implements Comparator {

    @Override
    public final int compare(Object t, Object t1) {
        return ComparisonsKt.compareValues(((FlaggedItem) t1).isFlagged(), ((FlaggedItem) t).isFlagged());
    }
}
