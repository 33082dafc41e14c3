package org.lorvenor;

import com.github.cliftonlabs.json_simple.JsonObject;

public interface ScriptHandler {

    String getName();

    /**
     * Builds a Command from the given task input and request body.
     */
    Command createResult(TaskInput input, JsonObject entry);
}
