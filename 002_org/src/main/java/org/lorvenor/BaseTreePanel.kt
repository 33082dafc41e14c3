package org.lorvenor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Base of the tool windows: the context, a title, an open flag and [launch]. */
abstract class BaseTreePanel(open val context: ClientContext) {
    abstract val title: String
    private val open = mutableStateOf(false)

    /** True while the window is open. */
    fun flag(): MutableState<Boolean> = open

    abstract fun launch()

    /** Opens the window, as [launch] does. */
    open fun startApp() = launch()

    /** The open flag, as [flag] gives it. */
    fun openState(): MutableState<Boolean> = open
}
