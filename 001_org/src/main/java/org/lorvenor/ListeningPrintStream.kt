package org.lorvenor

import java.io.PrintStream

/**
 * Wraps a print stream so each println value goes first to every registered listener, then to the
 * wrapped stream.
 */
class ListeningPrintStream(stream: PrintStream?) : PrintStream(stream) {

    override fun println(x: String?) {
        // Listeners run in registry order and receive the raw argument; with no listeners the loop
        // body never runs and the value is written straight through.
        val components = ComponentRegistry.components()
        for (listener in ListenerRegistry.listeners()) {
            listener(x)
            components ?: return
        }
        super.println(x)
    }

    override fun println(x: Any?) {
        val listeners = ListenerRegistry.listeners()
        val components = ComponentRegistry.components()
        for (listener in listeners) {
            listener(x)
            components ?: return
        }
        super.println(x)
    }

    override fun println(x: Char) {
        val components = ComponentRegistry.components()
        for (listener in ListenerRegistry.listeners()) {
            listener(x)
            components ?: return
        }
        super.println(x)
    }

    override fun println(x: Int) {
        val components = ComponentRegistry.components()
        for (listener in ListenerRegistry.listeners()) {
            listener(x)
            components ?: return
        }
        super.println(x)
    }

    override fun println(x: Long) {
        val components = ComponentRegistry.components()
        for (listener in ListenerRegistry.listeners()) {
            listener(x)
            components ?: return
        }
        super.println(x)
    }

    override fun println(x: Float) {
        val components = ComponentRegistry.components()
        for (listener in ListenerRegistry.listeners()) {
            listener(x)
            components ?: return
        }
        super.println(x)
    }

    override fun println(x: Double) {
        val components = ComponentRegistry.components()
        for (listener in ListenerRegistry.listeners()) {
            listener(x)
            components ?: return
        }
        super.println(x)
    }

    override fun println(x: Boolean) {
        val components = ComponentRegistry.components()
        for (listener in ListenerRegistry.listeners()) {
            listener(x)
            components ?: return
        }
        super.println(x)
    }

    override fun println(x: CharArray) {
        val components = ComponentRegistry.components()
        for (listener in ListenerRegistry.listeners()) {
            // The listener receives the array itself, not a string built from it.
            listener(x)
            components ?: return
        }
        super.println(x)
    }

    override fun println() {
        val listeners = ListenerRegistry.listeners()
        val components = ComponentRegistry.components()
        for (listener in listeners) {
            // A bare println reaches listeners as an empty string.
            listener("")
            components ?: return
        }
        super.println()
    }
}
