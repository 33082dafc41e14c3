package org.lorvenor

import java.awt.AWTEvent
import java.awt.Frame
import java.awt.Graphics2D
import java.awt.RenderingHints
import net.runelite.api.Client
import net.runelite.api.events.BeforeRender
import net.runelite.api.events.CanvasSizeChanged
import net.runelite.api.events.ChatMessage
import net.runelite.api.events.GameStateChanged
import net.runelite.api.events.GameTick
import net.runelite.api.events.MenuOptionClicked
import net.runelite.api.events.PostClientTick
import net.runelite.client.callback.ClientThread
import net.runelite.client.game.WorldService
import net.runelite.client.plugins.Plugin
import net.runelite.client.ui.DrawManager
import net.runelite.client.ui.overlay.OverlayManager

/**
 * The plug-in the game client creates: on start-up it builds the side panel, the script runner
 * and the overlays; it forwards each game event to the runner, paint to the script's paint and
 * input to the script; on shut-down it stops the script and takes its overlays away.
 */
class ClientPlugin(
    val client: Client,
    val clientThread: ClientThread,
    val worldService: WorldService,
    val drawManager: DrawManager,
    val overlayManager: OverlayManager,
    val frame: Frame? = null,
) : Plugin() {
    val session = BotSession()
    val viewport: ScreenSize? = ScreenSize()
    lateinit var runner: ScriptRunner
        private set
    var panel: BotControlPanel? = null
        private set
    val overlaySettings = OverlaySettings()
    private val overlays = mutableListOf<net.runelite.client.ui.overlay.Overlay>()
    private val started = PluginState()
    private val debugSwitch = object : BotListener {
        override fun onToggleChanged(enabled: Boolean) {
            overlaySettings.enabled = enabled
        }
    }

    /** Paints the running script over the game view. */
    var painter: Painter? = object : Painter {
        override fun prepare(graphics: Graphics2D) =
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

        override fun paint(graphics: Graphics2D, width: Int, height: Int) = runner.paint(graphics)
    }

    fun state(): PluginState = started

    public override fun startUp() {
        // What the program prints reaches the side panel's log through the print listeners.
        if (System.out !is ListenerPrintStream) System.setOut(ListenerPrintStream(System.out))
        ListenerRegistry.listeners().removeIf { it is PrintToSessionLog }
        ListenerRegistry.listeners() += PrintToSessionLog(session)
        LogManager.default = Logger { line -> println(line) }
        runner = ScriptRunner(client, clientThread, worldService, drawManager, viewport!!, CredentialsHolder(), session, frame, ClientReflector())
        client.canvas?.let { viewport.update(it.width, it.height) }
        session.addListener(debugSwitch)
        try {
            panel = BotControlPanel(runner, session)
        } catch (e: Exception) {
            val log = LogManager.logger()
            if (log.isEnabled(LogLevel.ERROR)) log.log(LogLevel.ERROR, "side panel: " + e)
        }
        overlays += DebugOverlay(client, overlaySettings)
        overlays += ErrorOverlay(this)
        overlays.forEach { overlayManager.add(it) }
        started.running = true
    }

    public override fun shutDown() {
        started.running = false
        overlays.forEach { overlayManager.remove(it) }
        overlays.clear()
        runner.stop()
        session.removeListener(debugSwitch)
        panel?.reset()
        panel = null
    }

    fun onBeforeRender(event: BeforeRender) = runner.onBeforeRender(event)

    fun onGameTick(event: GameTick) = runner.onGameTick(event)

    fun onPostClientTick(event: PostClientTick) = runner.onPostClientTick(event)

    fun onChatMessage(event: ChatMessage) = runner.onChatMessage(event)

    fun onMenuOptionClicked(event: MenuOptionClicked) = runner.onMenuOptionClicked(event)

    fun onCanvasSizeChanged(event: CanvasSizeChanged) {
        client.canvas?.let { viewport!!.update(it.width, it.height) }
        runner.onCanvasSizeChanged(event)
    }

    fun onGameStateChanged(event: GameStateChanged) = runner.onGameStateChanged(event)

    /** True when the running script keeps [event] from the game. */
    fun dispatchEvent(event: AWTEvent): Boolean = runner.dispatchEvent(event, false)
}

/** What paints the running script: [prepare] sets up the graphics, [paint] draws in the viewport. */
interface Painter {
    fun prepare(graphics: Graphics2D)
    fun paint(graphics: Graphics2D, width: Int, height: Int)
}

/** Whether the plug-in is on; [validate] throws when it is off. */
class PluginState {
    @Volatile var running = false

    fun validate() = check(running)
}

/** Hands each printed line to the session's log (the side panel's log view). */
internal class PrintToSessionLog(private val session: BotSession) : (Any?) -> Unit {
    override fun invoke(value: Any?) = session.log(if (value is CharArray) String(value) else value.toString())
}
