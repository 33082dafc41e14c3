package org.lorvenor;

public interface EventFilter {

    boolean matches(ClientContext client);

    void apply(ClientContext client);
}
