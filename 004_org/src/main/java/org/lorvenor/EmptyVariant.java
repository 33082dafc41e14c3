package org.lorvenor;

/** 004's error result of a handler (= 001 ErrorResult). */
public final class EmptyVariant implements SealedVariant {
    private final Object payload;

    public EmptyVariant(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
