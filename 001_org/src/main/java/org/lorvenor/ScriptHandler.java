package org.lorvenor;

import core.PrintHookEntry;

public interface ScriptHandler {

    String getName();

    /**
     * Builds a Command from the given task input and print-hook entry.
     */
    Command createResult(TaskInput input, PrintHookEntry entry);
}
