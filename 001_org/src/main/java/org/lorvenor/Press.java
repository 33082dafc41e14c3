package org.lorvenor;

/** A handler's successful result: its payload is sent back as the reply's result. */
public final class Press implements Command {
    private final Object payload;

    public Press(Object payload) {
        this.payload = payload;
    }

    public Object getPayload() {
        return payload;
    }
}
