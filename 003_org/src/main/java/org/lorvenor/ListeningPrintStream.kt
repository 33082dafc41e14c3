package org.lorvenor

import java.io.PrintStream

/**
 * Hands every println to the registered listeners first, and only then, if at all, to the wrapped
 * stream.
 */
class ListeningPrintStream internal constructor(stream: PrintStream) : PrintStream(stream) {
    /**
     * Returns the same instance, so a rethrown listener exception keeps its original type and
     * stack trace.
     */
    private fun passException(exception: RuntimeException) = exception

    override fun println(str: String?) {
        val listeners = HookRegistry.getListeners()
        // Flags are read once before any listener runs, so a listener changing them has no effect
        // on this call. When flags are present, only the first listener sees the value and nothing
        // reaches the wrapped stream. When absent, every listener runs and then the value is
        // printed. With no listeners the value is always printed.
        val flags = ControlFlags.current()
        for (method in listeners) {
            try {
                method(str)
                if (flags != null) {
                    return
                }
            } catch (exception: RuntimeException) {
                // A listener's exception ends the call: later listeners are skipped and nothing is
                // printed.
                throw passException(exception)
            }
        }

        super.println(str)
    }

    /**
     * Same rules as println(String), for each overload below.
     */
    override fun println(obj: Any?) {
        val flags = ControlFlags.current()
        for (method in HookRegistry.getListeners()) {
            try {
                method(obj)
                if (flags != null) {
                    return
                }
            } catch (exception: RuntimeException) {
                throw passException(exception)
            }
        }

        super.println(obj)
    }

    override fun println(char: Char) {
        val flags = ControlFlags.current()
        for (method in HookRegistry.getListeners()) {
            try {
                method(char)
                if (flags != null) {
                    return
                }
            } catch (exception: RuntimeException) {
                throw passException(exception)
            }
        }

        super.println(char)
    }

    override fun println(int: Int) {
        val flags = ControlFlags.current()
        for (method in HookRegistry.getListeners()) {
            try {
                method(int)
                if (flags != null) {
                    return
                }
            } catch (exception: RuntimeException) {
                throw passException(exception)
            }
        }

        super.println(int)
    }

    override fun println(long: Long) {
        val flags = ControlFlags.current()
        for (method in HookRegistry.getListeners()) {
            try {
                method(long)
                if (flags != null) {
                    return
                }
            } catch (exception: RuntimeException) {
                throw passException(exception)
            }
        }

        super.println(long)
    }

    override fun println(float: Float) {
        val listeners = HookRegistry.getListeners()
        val flags = ControlFlags.current()
        for (method in listeners) {
            try {
                method(float)
                if (flags != null) {
                    return
                }
            } catch (exception: RuntimeException) {
                throw passException(exception)
            }
        }

        super.println(float)
    }

    override fun println(double: Double) {
        val flags = ControlFlags.current()
        for (method in HookRegistry.getListeners()) {
            try {
                method(double)
                if (flags != null) {
                    return
                }
            } catch (exception: RuntimeException) {
                throw passException(exception)
            }
        }

        super.println(double)
    }

    override fun println(boolean: Boolean) {
        val flags = ControlFlags.current()
        for (method in HookRegistry.getListeners()) {
            try {
                method(boolean)
                if (flags != null) {
                    return
                }
            } catch (exception: RuntimeException) {
                throw passException(exception)
            }
        }

        super.println(boolean)
    }

    override fun println(x: CharArray) {
        val flags = ControlFlags.current()
        for (method in HookRegistry.getListeners()) {
            try {
                method(x)
                if (flags != null) {
                    return
                }
            } catch (exception: RuntimeException) {
                throw passException(exception)
            }
        }

        super.println(x)
    }

    override fun println() {
        val flags = ControlFlags.current()
        for (method in HookRegistry.getListeners()) {
            try {
                // Listeners get an empty string for a bare line break, just as they would from
                // println("").
                method("")
                if (flags != null) {
                    return
                }
            } catch (exception: RuntimeException) {
                throw passException(exception)
            }
        }

        super.println()
    }
}
