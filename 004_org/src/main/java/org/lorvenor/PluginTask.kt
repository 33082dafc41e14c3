package org.lorvenor

/**
 * What a script-info factory makes from the context (004 `PluginInfo.createTask`); 001 `MenuEntry.resolve`
 * names it [Resolution], 003 `ConfigSource.evaluate` [Result] (nested: a top-level `Result` would hide
 * Kotlin's own in this package). No part makes one.
 */
interface PluginTask {
    interface Result : PluginTask
}

/** 001's name for [PluginTask]. */
interface Resolution : PluginTask
