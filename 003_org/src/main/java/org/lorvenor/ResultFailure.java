package org.lorvenor;

/** A handler's error result (like {@link ErrorResult}). */
public final class ResultFailure implements ResultKind {
    private final Object payload;

    public ResultFailure(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
