package org.lorvenor;

public interface EventHandler {
    void dispatch(Event event);

    boolean consume(Event event);
}
