package org.lorvenor

import java.awt.AWTEvent

/** Part 002's names for the host interface [PaintableWidget], as its SDK host uses them. */
interface OverlayHandler : SdkHost {
    fun setContext(clientContext: ClientContext)

    fun runScript(args: String)

    fun handleAwtEvent(e: AWTEvent): Boolean

    fun onEvent(event: ActionKind)

    override fun bindContext(client: ClientContext) = setContext(client)

    override fun runWith(title: String) = runScript(title)

    override fun handleEvent(event: AWTEvent): Boolean = handleAwtEvent(event)

    override fun handleScriptEvent(handle: Handle) = onEvent(handle)
}

// Part 002's names for the script events, the items, the bridge and the context.
typealias ActionKind = Handle
typealias BreakState = HandleValue
typealias ScriptItem = EventFilter
typealias PausableTask = ToggleOverlay

object Events {
    @JvmField val PAUSE: Handle = EventType.PAUSE
    @JvmField val START: Handle = PAUSE
}

object MouseEvents {
    @JvmField val RESUME: Handle = Sentinel.instance
    @JvmField val CLICK: Handle = RESUME
}

object KeyEvents {
    @JvmField val BREAK_END: Handle = Placeholder.instance
    @JvmField val PRESS: Handle = BREAK_END
}

fun HandleValue.getDuration(): Long = handle
val ToggleOverlay.running get() = enabled
fun ScriptBridge.attachContext(context: ClientContext) = attach(context)
val ClientContext.hooks: Callbacks get() = callbacks
val ClientContext.statusBar: Logger get() = logger
fun Logger.setMessage(message: String) = log(message)
val Callbacks.onBreak: ((Long) -> Unit)? get() = onTick
val Callbacks.beforeRun: (() -> Unit)? get() = onResume
val Callbacks.afterRun: (() -> Unit)? get() = onClose
