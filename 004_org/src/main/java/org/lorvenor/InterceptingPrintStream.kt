/*
 * Wraps a PrintStream so that each println overload first hands its argument to the listeners from
 * ListenerRegistry.listeners(), in the order returned. Each overload reads HomeDirs.currentTag()
 * once and then loops over the listeners. When a tag is set, the call returns after the first
 * listener runs. Otherwise every listener runs and the superclass then writes the value. Print and
 * write calls are not overridden, so they reach the wrapped stream without passing through any
 * listener.
 */
package org.lorvenor

import java.io.PrintStream

/**
 * The constructor is internal, so instances can only be created inside this module; the given
 * stream receives every super.println call.
 */
class InterceptingPrintStream internal constructor(stream: PrintStream) : PrintStream(stream) {

    // Each line is handed to the registered listeners; while a tag is set, the first listener
    // consumes it and the line is not written to the wrapped stream.
    override fun println(s: String?) {
        // The tag is read once, before the loop, so the tag in effect on entry decides suppression
        // even if a listener changes it.
        val tag = HomeDirs.currentTag()
        // With no listeners the loop body never runs and the value is always written, whether or
        // not a tag is set.
        for (listener in ListenerRegistry.listeners()) {
            try {
                listener.invoke(s)
                if (tag != null) return
            } catch (e: RuntimeException) {
                // Throwing here leaves println at once: later listeners are not called and the
                // value is not written.
                throw passThrough(e)
            }
        }
        // Reached only when no tag was set or no listener was registered.
        super.println(s)
    }

    override fun println(x: Any?) {
        val tag = HomeDirs.currentTag()
        for (listener in ListenerRegistry.listeners()) {
            try {
                listener.invoke(x)
                if (tag != null) return
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: Char) {
        val tag = HomeDirs.currentTag()
        for (listener in ListenerRegistry.listeners()) {
            try {
                listener.invoke(x)
                if (tag != null) return
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: Int) {
        val tag = HomeDirs.currentTag()
        for (listener in ListenerRegistry.listeners()) {
            try {
                listener.invoke(x)
                if (tag != null) return
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: Long) {
        val tag = HomeDirs.currentTag()
        for (listener in ListenerRegistry.listeners()) {
            try {
                listener.invoke(x)
                if (tag != null) return
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: Float) {
        val tag = HomeDirs.currentTag()
        for (listener in ListenerRegistry.listeners()) {
            try {
                listener.invoke(x)
                if (tag != null) return
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: Double) {
        val tag = HomeDirs.currentTag()
        for (listener in ListenerRegistry.listeners()) {
            try {
                listener.invoke(x)
                if (tag != null) return
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: Boolean) {
        val tag = HomeDirs.currentTag()
        for (listener in ListenerRegistry.listeners()) {
            try {
                listener.invoke(x)
                if (tag != null) return
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: CharArray) {
        val tag = HomeDirs.currentTag()
        for (listener in ListenerRegistry.listeners()) {
            try {
                listener.invoke(x)
                if (tag != null) return
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println() {
        val tag = HomeDirs.currentTag()
        for (listener in ListenerRegistry.listeners()) {
            try {
                // The no-argument form reports an empty string to listeners, so they see a blank
                // line as "".
                listener.invoke("")
                if (tag != null) return
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println()
    }

    /**
     * Every overload uses this as a throw expression; the same instance keeps the stack trace
     * captured inside the listener.
     */
    @Suppress("SameParameterValue")
    private fun passThrough(e: RuntimeException): RuntimeException {
        // Rethrows the listener's exception unchanged.
        return e
    }
}
