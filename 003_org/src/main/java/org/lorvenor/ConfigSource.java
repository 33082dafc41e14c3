package org.lorvenor;

import java.util.List;

public interface ConfigSource {
    String getAuthor();

    String getDescription();

    String getTitle();

    String getVersion();

    Result evaluate(ScriptState scriptState);

    List<String> getTags();

    boolean isEnabled();
}
