/*
 * Sorts FlaggedItem objects by isFlagged in descending order by swapping the arguments, so with
 * Boolean values true comes first.
 */
package org.lorvenor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class ValueComparator<T> implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments are cast without a check, so anything other than a FlaggedItem throws
        // ClassCastException.
        return ComparisonsKt.compareValues(((FlaggedItem) second).isFlagged(), ((FlaggedItem) first).isFlagged());
    }
}
