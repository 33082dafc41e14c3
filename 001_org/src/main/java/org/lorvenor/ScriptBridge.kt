package org.lorvenor

/** Host-to-script bridge: each host attaches the context before its script runs. */
class ScriptBridge {
    fun attach(context: ClientContext) {
        current = context
    }

    companion object {
        /** The context last attached, for the script to reach. */
        @JvmStatic
        @Volatile
        var current: ClientContext? = null
            private set
    }
}

// 004's name for the bridge.
typealias OverlayHost = ScriptBridge

/** Host-side state sink; the host only holds it and clears it at script end. */
interface ScriptEventSink
