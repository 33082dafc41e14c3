/*
 * Compares two objects by the depth each reports as a ComponentNode; the class is declared on raw
 * Comparator, so T plays no part.
 */
package org.lorvenor;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

// Orders menu entries deepest first.
public final class MenuDepthComparator<T> implements Comparator {
    @Override
    public final int compare(Object a, Object b) {

        // The arguments are passed as b then a, which reverses the order: depths 3 and 5 give
        // compareValues(5, 3), a positive result, so the depth-5 entry sorts first. Anything that
        // is not a ComponentNode fails the cast with ClassCastException.
        return ComparisonsKt.compareValues(Integer.valueOf(((ComponentNode) b).getDepth()), Integer.valueOf(((ComponentNode) a).getDepth()));
    }
}
