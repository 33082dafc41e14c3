/*
 * Wraps a PrintStream so that every println overload first hands its argument to each listener
 * from ListenerRegistry.printListeners() and then writes it to the wrapped stream. Listeners run
 * in the order the registry returns them, before anything is written. A RuntimeException from a
 * listener is rethrown, which skips the remaining listeners and the write itself.
 */
package org.lorvenor

import java.io.PrintStream

/**
 * The internal constructor lets only this module create the wrapper; all output goes on to the
 * given stream.
 */
class ListenerPrintStream internal constructor(
    stream: PrintStream
) : PrintStream(stream) {

    override fun println(s: String?) {
        for (listener in ListenerRegistry.printListeners()) {
            try {
                listener.invoke(s)
            } catch (e: RuntimeException) {
                // passThrough returns the same exception object, so the caller of println gets the
                // listener's exception and stack trace unchanged.
                throw passThrough(e)
            }
        }
        // Reached only after every listener has returned normally.
        super.println(s)
    }

    override fun println(obj: Any?) {
        for (listener in ListenerRegistry.printListeners()) {
            try {
                listener.invoke(obj)
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(obj)
    }

    override fun println(c: Char) {
        for (listener in ListenerRegistry.printListeners()) {
            try {
                listener.invoke(c)
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(c)
    }

    override fun println(x: Int) {
        for (listener in ListenerRegistry.printListeners()) {
            try {
                listener.invoke(x)
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: Long) {
        for (listener in ListenerRegistry.printListeners()) {
            try {
                listener.invoke(x)
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: Float) {
        for (listener in ListenerRegistry.printListeners()) {
            try {
                listener.invoke(x)
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: Double) {
        for (listener in ListenerRegistry.printListeners()) {
            try {
                listener.invoke(x)
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: Boolean) {
        for (listener in ListenerRegistry.printListeners()) {
            try {
                listener.invoke(x)
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println(x: CharArray) {
        for (listener in ListenerRegistry.printListeners()) {
            try {
                // Listeners get the CharArray itself rather than a String, so they see the same
                // array that is then printed.
                listener.invoke(x)
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println(x)
    }

    override fun println() {
        for (listener in ListenerRegistry.printListeners()) {
            try {
                // A bare newline reaches listeners as an empty string, the same as println("").
                listener.invoke("")
            } catch (e: RuntimeException) {
                throw passThrough(e)
            }
        }
        super.println()
    }

    /**
     * Returns its argument unchanged.
     */
    private fun passThrough(e: RuntimeException) : RuntimeException {
        return e
    }
}
