package org.lorvenor

import java.awt.AWTEvent
import java.util.concurrent.atomic.AtomicBoolean

/** The host interface [PaintableWidget] under the names [SdkScriptRunner] implements. */
interface ScriptHostApi : SdkHost {
    fun setState(state: ScriptState)

    fun runScript(sessionId: String)

    fun onAwtEvent(event: AWTEvent): Boolean

    fun onScriptEvent(event: ScriptEvent)

    fun setOverlays(overlays: List<Dispatcher>)

    override fun bindContext(client: ClientContext) = setState(client)

    override fun runWith(title: String) = runScript(title)

    override fun handleEvent(event: AWTEvent): Boolean = onAwtEvent(event)

    override fun handleScriptEvent(handle: Handle) = onScriptEvent(handle)

    override fun setItems(items: List<EventFilter>) = setOverlays(items)
}

/**
 * The script events under the names [SdkScriptRunner] uses, in the order every SDK host
 * lists them: START is PAUSE, PAUSE is BREAK_END, RESUME is RESUME, MESSAGE is BREAK_START.
 */
object ScriptEvents {
    @JvmField val START: Handle = EventType.PAUSE
    @JvmField val PAUSE: Handle = Placeholder.instance
    @JvmField val RESUME: Handle = Sentinel.instance
    typealias MESSAGE = HandleValue
}

// The names SdkScriptRunner uses for the items, the bridge, the logger and the callback slots.
typealias Dispatcher = EventFilter
val ToggleOverlay.isEnabled: AtomicBoolean get() = enabled
fun ScriptBridge.bindState(state: ScriptState) = attach(state)
val ClientContext.console: Logger get() = logger
val HandleValue.text: Long get() = handle
val Callbacks.onMessage: ((Long) -> Unit)? get() = onTick
val Callbacks.onExit: (() -> Unit)? get() = onResume
val Callbacks.onCleanup: (() -> Unit)? get() = onClose
