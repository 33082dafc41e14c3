package org.lorvenor;

/** 004's reply result of a handler (= 001 ReplyResult). */
public final class FilledVariant implements SealedVariant {
    private final Object payload;

    public FilledVariant(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
