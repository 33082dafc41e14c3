package org.lorvenor;

/** A handler's reply result (like {@link ReplyResult}). */
public final class ResultSuccess implements ResultKind {
    private final Object payload;

    public ResultSuccess(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
