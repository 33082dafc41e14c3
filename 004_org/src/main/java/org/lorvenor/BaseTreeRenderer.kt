package org.lorvenor

import androidx.compose.runtime.MutableState

/** 004's tool-window base: the window's [label] is its title, [open] its open flag, [launchApp] opens it. */
abstract class BaseTreeRenderer(override val context: ClientContext) : BaseTreePanel(context) {
    abstract val label: String
    override val title: String get() = label
    val open: MutableState<Boolean> get() = flag()

    abstract fun launchApp()

    override fun launch() = launchApp()

    companion object {
        private val frames = arrayOf<client.Frame>()

        /** Flag holder read by TaskHandle.waitFor and LaunchIconComposable: non-null is the working value. */
        @JvmStatic fun getFrames(): Array<client.Frame> = frames
    }
}
