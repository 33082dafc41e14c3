/*
 * Holder implementation that stores an Integer index and a text string set once in the constructor
 * and returned unchanged by its getters.
 */
package org.lorvenor;

import org.lorvenor.Results.Holder;

public final class IdentifiedValue<Value> implements Holder<Value> {
    public static int counter;
    private final Integer index;
    private final String text;

    public IdentifiedValue(Integer index, String text) {
        this.index = index;
        this.text = text;
    }

    public final Integer getIndex() {
        return this.index;
    }

    public final String getText() {
        return this.text;
    }
}
