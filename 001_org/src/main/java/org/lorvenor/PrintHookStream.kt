/*
 * Wraps a PrintStream so that each println call first hands its value to the listeners returned by
 * ListenerRegistry, then prints it. Every overload reads the listener list and
 * ComponentRegistry.hooks() at the start of the call and runs the same loop, so how a value is
 * handled depends on those two registries at that moment. When hooks is null and at least one
 * listener exists, only the first listener runs and the value is not printed. Only the println
 * overloads go through the listeners; other print and write calls go straight to the superclass.
 */
package org.lorvenor

import java.io.PrintStream

/**
 * Output from super is written to the wrapped stream, so this class only adds the listener step in
 * front of it.
 */
class PrintHookStream internal constructor(stream: PrintStream) : PrintStream(stream) {
    override fun println(s: String?) {
        val listeners = ListenerRegistry.listeners()
        val hooks = ComponentRegistry.hooks()
        // With an empty listener list the loop is skipped and the value prints normally, whatever
        // hooks holds.
        for (listener in listeners) {
            listener(s)
            // Without hooks the line stops after the first listener and is not printed
            if (hooks == null) {
                return
            }
        }
        // Reached only when there are no listeners or hooks is non-null. For example, with three
        // listeners and non-null hooks, all three see s and then s prints; with null hooks, only
        // the first sees it and nothing prints.
        super.println(s)
    }

    override fun println(o: Any?) {
        val hooks = ComponentRegistry.hooks()
        val listeners = ListenerRegistry.listeners()
        for (listener in listeners) {
            listener(o)
            if (hooks == null) {
                return
            }
        }
        super.println(o)
    }

    override fun println(c: Char) {
        val listeners = ListenerRegistry.listeners()
        val hooks = ComponentRegistry.hooks()
        for (listener in listeners) {
            listener(c)
            if (hooks == null) {
                return
            }
        }
        super.println(c)
    }

    override fun println(i: Int) {
        val hooks = ComponentRegistry.hooks()
        val listeners = ListenerRegistry.listeners()
        for (listener in listeners) {
            listener(i)
            if (hooks == null) {
                return
            }
        }
        super.println(i)
    }

    override fun println(l: Long) {
        val hooks = ComponentRegistry.hooks()
        val listeners = ListenerRegistry.listeners()
        for (listener in listeners) {
            listener(l)
            if (hooks == null) {
                return
            }
        }
        super.println(l)
    }

    override fun println(f: Float) {
        val hooks = ComponentRegistry.hooks()
        val listeners = ListenerRegistry.listeners()
        for (listener in listeners) {
            listener(f)
            if (hooks == null) {
                return
            }
        }
        super.println(f)
    }

    override fun println(d: Double) {
        val listeners = ListenerRegistry.listeners()
        val hooks = ComponentRegistry.hooks()
        for (listener in listeners) {
            listener(d)
            if (hooks == null) {
                return
            }
        }
        super.println(d)
    }

    override fun println(b: Boolean) {
        val hooks = ComponentRegistry.hooks()
        val listeners = ListenerRegistry.listeners()
        for (listener in listeners) {
            listener(b)
            if (hooks == null) {
                return
            }
        }
        super.println(b)
    }

    override fun println(x: CharArray) {
        val listeners = ListenerRegistry.listeners()
        val hooks = ComponentRegistry.hooks()
        for (listener in listeners) {
            // Listeners receive the array itself, not a String built from it.
            listener(x)
            if (hooks == null) {
                return
            }
        }
        super.println(x)
    }

    override fun println() {
        val listeners = ListenerRegistry.listeners()
        val hooks = ComponentRegistry.hooks()
        for (listener in listeners) {
            // A blank line is passed to listeners as an empty string, so each listener still gets
            // a value.
            listener("")
            if (hooks == null) {
                return
            }
        }
        super.println()
    }
}
