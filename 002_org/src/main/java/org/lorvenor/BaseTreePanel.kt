package org.lorvenor

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

/** Base of the tool windows (CONCEPTS §6): the context, a title, an open flag and [launch]. */
abstract class BaseTreePanel(open val context: ClientContext) {
    abstract val title: String
    private val open = mutableStateOf(false)

    /** True while the window is open. */
    fun flag(): MutableState<Boolean> = open

    abstract fun launch()

    /** 002's name for [launch]. */
    open fun startApp() = launch()

    /** 002's name for [flag]. */
    fun openState(): MutableState<Boolean> = open
}
