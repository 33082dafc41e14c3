/*
 * Intercepts the println overloads of a PrintStream writing to a wrapped stream, handing each
 * value to the hooks in HookRegistry.hooks before deciding whether to print it. Every overload
 * follows the same pattern: it reads HookRegistry.hooks and StringSource.strings once, then loops
 * over the hooks. When StringSource.strings is null, all hooks run in order and the value is then
 * printed. When it is non-null, only the first hook runs and the method returns without printing.
 * With no hooks, the value is always printed.
 */
package org.lorvenor

import java.io.PrintStream

// Passes each printed value to the registered hooks before printing it.
class HookedPrintStream : PrintStream {
    /**
     * Output goes to the given stream through PrintStream's OutputStream constructor, and being
     * internal it can only be built from inside this module.
     */
    internal constructor(stream: PrintStream) : super(stream)

    override fun println(s: String?) {
        val hooks = HookRegistry.hooks
        // Both values are read once before the loop, so a hook that replaces StringSource.strings
        // does not change whether this call prints.
        val strings = StringSource.strings
        for (element in hooks) {
            try {
                element(s)
                // Example: with three hooks and strings non-null, only the first hook sees s and
                // nothing is written; with strings null, all three see s and then s is printed.
                if (strings != null) return
                if (strings == null) {
                    continue
                }
            } catch (e: RuntimeException) {
                // A RuntimeException from a hook ends the call at once, so the remaining hooks do
                // not run and nothing is printed.
                throw unwrap(e)
            }
            break
        }
        // Reached only when the loop runs to its end, meaning every hook ran with strings null or
        // the hook list was empty.
        super.println(s)
    }

    override fun println(o: Any?) {
        val hooks = HookRegistry.hooks
        val strings = StringSource.strings
        for (element in hooks) {
            try {
                element(o)
                if (strings != null) return
                if (strings == null) {
                    continue
                }
            } catch (e: RuntimeException) {
                throw unwrap(e)
            }
            break
        }
        super.println(o)
    }

    override fun println(c: Char) {
        val strings = StringSource.strings
        val hooks = HookRegistry.hooks
        for (element in hooks) {
            try {
                element(c)
                if (strings != null) return
                if (strings == null) {
                    continue
                }
            } catch (e: RuntimeException) {
                throw unwrap(e)
            }
            break
        }
        super.println(c)
    }

    override fun println(i: Int) {
        val hooks = HookRegistry.hooks
        val strings = StringSource.strings
        for (element in hooks) {
            try {
                element(i)
                if (strings != null) return
                if (strings == null) {
                    continue
                }
            } catch (e: RuntimeException) {
                throw unwrap(e)
            }
            break
        }
        super.println(i)
    }

    override fun println(l: Long) {
        val hooks = HookRegistry.hooks
        val strings = StringSource.strings
        for (element in hooks) {
            try {
                element(l)
                if (strings != null) return
                if (strings == null) {
                    continue
                }
            } catch (e: RuntimeException) {
                throw unwrap(e)
            }
            break
        }
        super.println(l)
    }

    override fun println(f: Float) {
        val strings = StringSource.strings
        val hooks = HookRegistry.hooks
        for (element in hooks) {
            try {
                element(f)
                if (strings != null) return
                if (strings == null) {
                    continue
                }
            } catch (e: RuntimeException) {
                throw unwrap(e)
            }
            break
        }
        super.println(f)
    }

    override fun println(d: Double) {
        val strings = StringSource.strings
        val hooks = HookRegistry.hooks
        for (element in hooks) {
            try {
                element(d)
                if (strings != null) return
                if (strings == null) {
                    continue
                }
            } catch (e: RuntimeException) {
                throw unwrap(e)
            }
            break
        }
        super.println(d)
    }

    override fun println(z: Boolean) {
        val strings = StringSource.strings
        val hooks = HookRegistry.hooks
        for (element in hooks) {
            try {
                element(z)
                if (strings != null) return
                if (strings == null) {
                    continue
                }
            } catch (e: RuntimeException) {
                throw unwrap(e)
            }
            break
        }
        super.println(z)
    }

    override fun println(cs: CharArray) {
        val strings = StringSource.strings
        val hooks = HookRegistry.hooks
        for (element in hooks) {
            try {
                // The array itself is passed to the hooks, so any change a hook makes to its
                // contents shows up in what super.println writes.
                element(cs)
                if (strings != null) return
                if (strings == null) {
                    continue
                }
            } catch (e: RuntimeException) {
                throw unwrap(e)
            }
            break
        }
        super.println(cs)
    }

    override fun println() {
        val hooks = HookRegistry.hooks
        val strings = StringSource.strings
        for (element in hooks) {
            try {
                // The no-argument form gives hooks an empty string, so a bare line break reaches
                // them as "".
                element("")
                if (strings != null) return
                if (strings == null) {
                    continue
                }
            } catch (e: RuntimeException) {
                throw unwrap(e)
            }
            break
        }
        super.println()
    }

    /**
     * Returns the same exception object, so callers rethrow exactly what the hook threw.
     */
    private fun unwrap(e: RuntimeException): RuntimeException {
        return e
    }
}
