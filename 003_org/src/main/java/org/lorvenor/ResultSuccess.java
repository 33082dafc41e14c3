package org.lorvenor;

/** 003's reply result of a handler (= 001 ReplyResult). */
public final class ResultSuccess implements ResultKind {
    private final Object payload;

    public ResultSuccess(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
