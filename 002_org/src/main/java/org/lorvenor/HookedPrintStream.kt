package org.lorvenor

import java.io.PrintStream

class HookedPrintStream internal constructor(stream: PrintStream) : PrintStream(stream) {
    // Without a key only the first listener is notified and nothing is printed.
    override fun println(s: String?) {
        val key = KeyProvider.key()
        for (listener in ListenerRegistry.listeners) {
            listener.invoke(s)
            if (key == null) return
        }
        super.println(s)
    }

    override fun println(x: Any?) {
        val key = KeyProvider.key()
        for (listener in ListenerRegistry.listeners) {
            listener.invoke(x)
            if (key == null) return
        }
        super.println(x)
    }

    override fun println(x: Char) {
        val key = KeyProvider.key()
        for (listener in ListenerRegistry.listeners) {
            listener.invoke(x)
            if (key == null) return
        }
        super.println(x)
    }

    override fun println(x: Int) {
        val key = KeyProvider.key()
        for (listener in ListenerRegistry.listeners) {
            listener.invoke(x)
            if (key == null) return
        }
        super.println(x)
    }

    override fun println(x: Long) {
        val key = KeyProvider.key()
        for (listener in ListenerRegistry.listeners) {
            listener.invoke(x)
            if (key == null) return
        }
        super.println(x)
    }

    override fun println(x: Float) {
        val key = KeyProvider.key()
        for (listener in ListenerRegistry.listeners) {
            listener.invoke(x)
            if (key == null) return
        }
        super.println(x)
    }

    override fun println(x: Double) {
        val key = KeyProvider.key()
        for (listener in ListenerRegistry.listeners) {
            listener.invoke(x)
            if (key == null) return
        }
        super.println(x)
    }

    override fun println(x: Boolean) {
        val key = KeyProvider.key()
        for (listener in ListenerRegistry.listeners) {
            listener.invoke(x)
            if (key == null) return
        }
        super.println(x)
    }

    override fun println(x: CharArray) {
        val key = KeyProvider.key()
        for (listener in ListenerRegistry.listeners) {
            listener.invoke(x)
            if (key == null) return
        }
        super.println(x)
    }

    override fun println() {
        val key = KeyProvider.key()
        for (listener in ListenerRegistry.listeners) {
            listener.invoke("")
            if (key == null) return
        }
        super.println()
    }
}
