package org.lorvenor

/**
 * The object handed to script hosts, tools and helpers: the logger and the script callbacks.
 * [Runtime] is the standalone implementation; the plugin session builds its own.
 */
interface ClientContext {
    val logger: Logger
    val callbacks: Callbacks

    /** The client's widget table for [WidgetQuery]; a context that holds none sees no widgets open. */
    fun getClientInfo(): ClientWidgetState = ClientWidgetState()

    /** The game client the context drives; a context without one has none to give. */
    fun getRuneliteClient(): net.runelite.api.Client = throw IllegalStateException("no game client")

    /** The mouse and keys of the client (Runtime's `scheduler`). */
    fun getInput(): InputController = throw IllegalStateException("no input controller")

    // The login and break handler's members (BotRunner); a context without a game login has none.
    val client: net.runelite.api.Client get() = getRuneliteClient()
    val settingsStore: SettingsStore get() = throw IllegalStateException("no login")
    val healthChecks: HealthChecks get() = throw IllegalStateException("no login")
    val world: WorldWait get() = throw IllegalStateException("no login")
    val accountSession: AccountSession get() = throw IllegalStateException("no login")

    /** The username to log in with. */
    val loginUsername: String? get() = accountSession.username

    /** The password to log in with, before the account session's. */
    val loginPassword: String? get() = null

    /** Set when another check stands for the credentials. */
    val loginCheck: Any? get() = null

    fun paused(): PauseState = throw IllegalStateException("no pause")

    fun pause(paused: Boolean) {
        paused().paused = paused
    }

    companion object {
        /** Static string table the cache reader tests (dead). */
        var lookupStrings: Array<String?>? = null
            private set

        @JvmStatic
        fun setLookupStrings(strings: Array<String?>?) {
            lookupStrings = strings
        }

        /** `Client.keyTable`, tested only as a guard (dead). */
        @JvmStatic
        var keyTable: IntArray? = null
    }
}

// Other names for the context.
typealias Client = ClientContext
typealias ScriptState = ClientContext
typealias Event = ClientContext
typealias GameClient = ClientContext

// The hosts' names for the callback slots (four event slots, two end-of-run slots).
val Callbacks.onHandle: ((Long) -> Unit)? get() = onTick
val Callbacks.onValue: ((Long) -> Unit)? get() = onTick
val Callbacks.onBegin: (() -> Unit)? get() = onStart
val Callbacks.onEnd: (() -> Unit)? get() = onStop
val Callbacks.onRefresh: (() -> Unit)? get() = onPause
val Callbacks.beforeExecute: (() -> Unit)? get() = onResume
val Callbacks.onStopping: (() -> Unit)? get() = onResume
val Callbacks.afterExecute: (() -> Unit)? get() = onClose
val Callbacks.onStopped: (() -> Unit)? get() = onClose
fun Callbacks.stopCallback(): (() -> Unit)? = onResume
fun Callbacks.endCallback(): (() -> Unit)? = onClose
fun ClientContext.scriptCallbacks(): Callbacks = callbacks
