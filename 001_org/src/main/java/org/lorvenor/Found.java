package org.lorvenor;

public final class Found<T> implements Outcome<T> {

    private final Integer index;
    private final String label;
    public static int counter;

    public Found(Integer index, String label) {
        this.index = index;
        this.label = label;
    }

    public final Integer getIndex() {
        return this.index;
    }

    public final String getLabel() {
        return this.label;
    }

}
