package org.lorvenor;

import java.util.List;

public interface PluginInfo {
    String getName();

    List<String> getTags();

    String getAuthor();

    String getVersion();

    String getCategory();

    boolean isEnabled();

    PluginTask createTask(ClientContext event);
}
