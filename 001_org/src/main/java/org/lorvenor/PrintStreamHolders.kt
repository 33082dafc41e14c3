package org.lorvenor

import common.FlagHolder

/*
 * The holders the print-stream copies (001 PrintHookStream, 003 HookedPrintStream and ListeningPrintStream,
 * 004 InterceptingPrintStream) read once per line: each gives the value with which every listener of
 * [ListenerRegistry] gets the line and the line is then printed.
 */

/**
 * Two things under one name: 003's print-hook list (`hooks`, `getListeners()`, both the listeners of
 * [ListenerRegistry]) and 001's guard array (`getHooks`/`setHooks`, only stored to by `ScoreComparator`).
 */
object HookRegistry {
    @get:JvmName("hookList")
    val hooks: List<(Any?) -> Unit> get() = ListenerRegistry.listeners()

    @JvmStatic fun getListeners(): List<(Any?) -> Unit> = ListenerRegistry.listeners()

    private var guards: Array<FlagHolder?>? = null

    @JvmStatic fun getHooks(): Array<FlagHolder?>? = guards

    @JvmStatic fun setHooks(hooks: Array<FlagHolder?>?) {
        guards = hooks
    }
}

/** 001 `PrintHookStream`: non-null lets every listener run and the line print. */
object ComponentRegistry {
    @JvmStatic fun hooks(): Any = this

    /** 001 `StringTables`: null leaves its character data undecoded (""). */
    @JvmStatic fun getEntries(): Array<core.FlagHolder>? = null
}

/** 003 `HookedPrintStream`: null lets every hook run and the line print. */
object StringSource {
    @JvmField val strings: Array<String>? = null

    /** 003 `TokenDecoder` reads it and does not use it. */
    @JvmStatic fun strings(): Array<String>? = strings

    /** 003 `TextBuilder`: non-null leaves its character data undecoded (""). */
    @JvmStatic fun tokens(): Array<String>? = arrayOf()
}

/** 003 `ListeningPrintStream`: null lets every listener run and the line print. */
object ControlFlags {
    @JvmStatic fun current(): Any? = null
}

/** 004 `InterceptingPrintStream`: with no tag every listener runs and the line prints. */
object HomeDirs {
    @JvmStatic fun currentTag(): String? = null
}
