/*
 * Exposes descriptive text fields, tags and an enabled flag, plus evaluate, which produces a
 * PluginTask.Result from a ClientContext.
 */
package org.lorvenor;

import java.util.List;
import org.lorvenor.PluginTask.Result;

public interface ConfigSource {
    String getAuthor();

    String getDescription();

    String getTitle();

    String getVersion();

    Result evaluate(ClientContext scriptState);

    List<String> getTags();

    boolean isEnabled();
}
