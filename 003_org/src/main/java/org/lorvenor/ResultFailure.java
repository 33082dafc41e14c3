package org.lorvenor;

/** 003's error result of a handler (= 001 ErrorResult). */
public final class ResultFailure implements ResultKind {
    private final Object payload;

    public ResultFailure(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
