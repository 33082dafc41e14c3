package org.lorvenor

import java.io.File
import unnamed.FileRoot

/** A file sink's options; no part sets one. */
class FileConfig

/** Finds a sink's file under its root; `getCodes` is `LongKey.equals`' flag holder (null: equality by value). */
object FileLocator {
    @JvmStatic fun locate(root: FileRoot, name: String, config: FileConfig): File =
        File(root.directory, name).also { it.parentFile?.mkdirs() }

    @JvmStatic fun getCodes(): IntArray? = null
}

/** 004 `LongBox.equals`' flag holder: false gives equality by value. */
object FlagChecks {
    @JvmStatic fun isSet(): Boolean = false
}

/** The debug switch that the logging switch (001 `LoggingConfig`, 004 `LoggingController`) sets. */
object LorvenorRuntime {
    @JvmField var debug: Boolean = false
}
