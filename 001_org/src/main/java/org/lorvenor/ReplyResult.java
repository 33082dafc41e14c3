package org.lorvenor;

/** A handler's successful result: its payload is sent back as the reply's result. */
public final class ReplyResult implements Command {
    private final Object payload;

    public ReplyResult(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
