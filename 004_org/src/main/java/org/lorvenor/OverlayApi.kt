package org.lorvenor

import java.awt.AWTEvent
import java.awt.Graphics

/** Part 004's names for the host interface [PaintableWidget]. */
interface OverlayApi : PaintableWidget {
    fun setSession(e: Event)

    fun runScript(s: String)

    fun onAwtEvent(e: AWTEvent): Boolean

    fun handleEvent(e: ScriptEvent)

    fun setOverlays(list: List<EventHandler>)

    fun paintArea(graphics: Graphics, offsetX: Int, offsetY: Int)

    override fun bindContext(client: ClientContext) = setSession(client)

    override fun runWith(title: String) = runScript(title)

    override fun handleEvent(event: AWTEvent): Boolean = onAwtEvent(event)

    override fun handleScriptEvent(handle: Handle) = handleEvent(handle)

    override fun setItems(items: List<EventFilter>) = setOverlays(items)

    override fun paintAt(graphics: Graphics, x: Int, y: Int) = paintArea(graphics, x, y)
}

typealias ScriptEvent = Handle
typealias LongHolder = HandleValue
val BeginEvent: EventType get() = EventType.PAUSE
