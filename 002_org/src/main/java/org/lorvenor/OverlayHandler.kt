package org.lorvenor

import java.awt.AWTEvent

/** The host interface [PaintableWidget] under the names its SDK host ([ScriptController]) uses. */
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

// The names [ScriptController] uses for the script events, the items, the bridge and the context.
typealias ActionKind = Handle
typealias BreakState = HandleValue
typealias ScriptItem = EventFilter
typealias PausableTask = ToggleOverlay

fun HandleValue.getDuration(): Long = handle
val ToggleOverlay.running get() = enabled
fun ScriptBridge.attachContext(context: ClientContext) = attach(context)
val ClientContext.hooks: Callbacks get() = callbacks
val ClientContext.statusBar: Logger get() = logger
fun Logger.setMessage(message: String) = log(message)
val Callbacks.onBreak: ((Long) -> Unit)? get() = onTick
val Callbacks.beforeRun: (() -> Unit)? get() = onResume
val Callbacks.afterRun: (() -> Unit)? get() = onClose
