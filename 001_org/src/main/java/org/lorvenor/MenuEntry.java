package org.lorvenor;

import java.util.List;

public interface MenuEntry {
    String getName();
    List<String> getItems();
    String getDescription();
    String getType();
    String getId();
    boolean isEnabled();
    Resolution resolve(ClientContext client);
}
