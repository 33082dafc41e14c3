package org.lorvenor

import java.awt.AWTEvent
import java.awt.Frame
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.event.MouseEvent
import java.net.URLClassLoader
import net.runelite.api.Client as GameApi
import net.runelite.api.events.BeforeRender
import net.runelite.api.events.CanvasSizeChanged
import net.runelite.api.events.ChatMessage
import net.runelite.api.events.GameStateChanged
import net.runelite.api.events.GameTick
import net.runelite.api.events.MenuOptionClicked
import net.runelite.client.callback.ClientThread
import net.runelite.client.game.WorldService
import net.runelite.client.ui.DrawManager
import org.lorvenor.api.ScriptStoppedException
import org.lorvenor.script.Script
import org.lorvenor.script.sdk.script.LorvenorScript

/**
 * One running script of the plugin: builds the context and the host for the chosen script,
 * runs the script on its own thread and forwards pause, resume, stop, the game events, paint
 * and input to the host. It is the script's [SessionMonitor]: the sign-in heartbeat of the signed-in
 * account runs beside the script, and stopping the session closes the script's class loader and logs out.
 */
class ScriptSession(
    val item: FlaggedItem,
    val client: GameApi,
    val clientThread: ClientThread,
    val worldService: WorldService,
    val drawManager: DrawManager,
    val screenSize: ScreenSize,
    val credentialsHolder: CredentialsHolder,
    val frame: Frame?,
    val clientReflector: Any?,
    val profile: SettingsProfile?,
) : SessionMonitor(SessionContext(LogManager.logger(), client), AccountInfo.Instance, classLoaderOf(item)) {
    val context: ClientContext get() = config
    val items = mutableListOf<EventFilter>()
    val host: PaintableWidget = when (item) {
        is ScriptDescriptor -> ScriptHost(newInstance(item.entryClass) as Script, ScriptBridge(), 0, item.name)
        is LegacyScriptDescriptor -> ScriptPanel(newInstance(item.entryClass) as LorvenorScript, ScriptBridge())
        else -> throw IllegalArgumentException(item.toString())
    }

    /** The login and break handler beside the script: the script pauses while the handler works. */
    val loginHandler = BotRunner(context, { pause() }, { resume() }, {}, Settings())

    @Volatile
    private var thread: Thread? = null

    @Volatile
    private var stopping = false
    private var mouseX = -1
    private var mouseY = -1

    init {
        host.bindContext(context)
        // The login handler is the host's toggle item: a script whose config turns it off stops it.
        items += loginHandler
    }

    /** Runs the script with [args]; [onStop] is called when it ends by itself. */
    fun start(args: String, onStop: () -> Unit) {
        host.setItems(items)
        loginHandler.start()
        thread = Thread({
            try {
                host.runWith(args)
            } catch (e: ScriptStoppedException) {
            } catch (e: Exception) {
                if (context.logger.isEnabled(LogLevel.ERROR)) context.logger.log(LogLevel.ERROR, e.stackTraceToString())
            } finally {
                if (!stopping) onStop()
            }
        }, item.toString()).apply { isDaemon = true }
        thread!!.start()
    }

    fun pause() = host.handleScriptEvent(EventType.PAUSE)

    fun resume() = host.handleScriptEvent(Sentinel.instance)

    /** Stops the script's thread and waits for its end callbacks. */
    private fun stopScript() {
        stopping = true
        loginHandler.stop()
        val running = thread ?: return
        if (running !== Thread.currentThread()) {
            running.interrupt()
            running.join(5000)
        }
    }

    /** Stops the script and its heartbeat, closes the script's class loader and logs the account out. */
    fun stop() {
        stopScript()
        try {
            close()
        } catch (e: Exception) {
            if (context.logger.isEnabled(LogLevel.ERROR)) context.logger.log(LogLevel.ERROR, "logout: $e")
        }
    }

    override fun reportStatus(message: String) {
        if (context.logger.isEnabled(LogLevel.INFO)) context.logger.log(LogLevel.INFO, message)
    }

    fun onBeforeRender(render: BeforeRender) {}

    /** Runs each per-script item that applies on this tick. */
    fun onGameTick(tick: GameTick) {
        for (item in items.toList()) if (item.matches(context)) item.apply(context)
    }

    fun onPostClientTick() {}

    fun onChatMessage(message: ChatMessage) {}

    fun onMenuOptionClicked(clicked: MenuOptionClicked) {}

    fun onCanvasSizeChanged(changed: CanvasSizeChanged) {
        val canvas = client.canvas ?: return
        screenSize.update(canvas.width, canvas.height)
    }

    fun onGameStateChanged(changed: GameStateChanged) {}

    fun paint(graphics: Graphics2D) {
        paint(graphics as Graphics)
        paintOverlay(graphics, mouseX, mouseY)
    }

    override fun paint(g: Graphics) = host.paint(g)

    override fun paintOverlay(g: Graphics, x: Int, y: Int) = host.paintAt(g, x, y)

    /** True when the script blocks [event] from the game. */
    fun dispatchEvent(event: AWTEvent, consumed: Boolean): Boolean {
        if (event is MouseEvent) {
            mouseX = event.x
            mouseY = event.y
        }
        return handleEvent(event, consumed)
    }

    /** True when the script blocks [event]; an event already taken ([paused]) is not blocked. */
    override fun handleEvent(event: AWTEvent, paused: Boolean): Boolean {
        if (paused) return false
        return context.callbacks.onEvent?.invoke(event) == true || host.handleEvent(event)
    }

    private class SessionContext(override val logger: Logger, private val game: GameApi) : ClientContext {
        override val callbacks = Callbacks()
        private val input = InputScheduler(CanvasInput { game.canvas }, this)
        private val pauseState = PauseState()
        override val settingsStore = SettingsStore()
        override val healthChecks = HealthChecks(this)
        override val world = WorldWait()
        override val accountSession = AccountSession(this)

        override fun getRuneliteClient(): GameApi = game

        override fun paused(): PauseState = pauseState

        override fun getInput(): InputController = input
    }

    private companion object {
        fun newInstance(type: Class<*>): Any = type.getDeclaredConstructor().newInstance()

        /** The class loader the script was loaded with, which the session closes at its end. */
        fun classLoaderOf(item: FlaggedItem): URLClassLoader? = when (item) {
            is ScriptDescriptor -> item.classLoader
            is LegacyScriptDescriptor -> item.classLoader
            else -> null
        } as? URLClassLoader
    }
}
