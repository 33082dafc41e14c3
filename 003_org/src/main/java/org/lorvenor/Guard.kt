package org.lorvenor

import androidx.compose.runtime.MutableState

/** A tool window on [BaseTreePanel]: its context is the script state, its open flag [runFlag]. */
abstract class Guard(open val state: ScriptState) : BaseTreePanel(state) {
    val runFlag: MutableState<Boolean> get() = flag()

    abstract fun startAsync()

    override fun launch() = startAsync()

    /** [ObfNativeHandle]'s flag holder: read and written back, nothing else. */
    object Flag {
        private var flag = false

        @JvmStatic fun read(): Boolean = flag

        @JvmStatic fun write(value: Boolean) {
            flag = value
        }
    }
}
