package org.lorvenor;

public interface EventHandler {
    void dispatch(ClientContext event);

    boolean consume(ClientContext event);
}
