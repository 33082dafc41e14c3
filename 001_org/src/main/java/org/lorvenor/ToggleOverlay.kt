package org.lorvenor

import java.util.concurrent.atomic.AtomicBoolean

/** A per-script item that can be switched off, such as the randoms/login handler. */
open class ToggleOverlay(private val action: (ClientContext) -> Unit) : EventFilter {
    val enabled = AtomicBoolean(true)

    override fun matches(client: ClientContext): Boolean = enabled.get()

    override fun apply(client: ClientContext) = action(client)
}

// The parts' other name for the item type.
typealias EventHandler = EventFilter
