package org.lorvenor;

/** A handler's failed result: its payload is sent back as the reply's error. */
public final class ErrorResult implements Command {
    private final Object payload;

    public ErrorResult(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
