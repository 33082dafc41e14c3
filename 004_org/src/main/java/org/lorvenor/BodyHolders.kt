package org.lorvenor

/*
 * Flag holders the icon and text bodies test; each gives the value with which
 * its body draws. The three that gate the bodies decoding visible character data (001 StringTables,
 * 003 TextBuilder, 004 TextDecoder) keep it undecoded instead: they yield "".
 */

/** 003 `LaunchIconLambda`: non-null draws the launch icon. */
object Styles {
    @JvmStatic fun getGuards(): Array<core.Guard>? = arrayOf()
}

/** 004 `LabelComposable`: non-null draws the label. */
object StringStore {
    @JvmStatic fun getStrings(): Array<String>? = arrayOf()
}

/** 004 `ChevronIcon`: true reads the direction from the argument. */
object DebugFlags {
    @JvmStatic fun isEnabled(): Boolean = true
}

/** 004 `PlayButtonContent`: null draws the play icon with the row's state. */
object LaunchArgs {
    @JvmStatic fun get(): Array<String>? = null
}

/** 004 `ObjectStringHelper`: non-null gives null for null. */
object FrameStore {
    @JvmStatic fun getFrames(): Array<core.Frame>? = arrayOf()
}

/** 004 `TextDecoder`: non-null leaves its character data undecoded (""). */
object PayloadConfig {
    @JvmStatic fun getKey(): String? = ""
}
