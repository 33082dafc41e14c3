package org.lorvenor;

public interface EventFilter {

    boolean matches(Client client);

    void apply(Client client);
}
