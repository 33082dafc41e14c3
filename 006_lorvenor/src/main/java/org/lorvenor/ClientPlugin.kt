package org.lorvenor

import java.awt.AWTEvent
import java.awt.Frame
import java.awt.Graphics2D
import java.awt.RenderingHints
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import kotlin.concurrent.thread
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import io.ktor.websocket.close
import net.runelite.api.Client
import net.runelite.api.events.BeforeRender
import net.runelite.api.events.CanvasSizeChanged
import net.runelite.api.events.ChatMessage
import net.runelite.api.events.GameStateChanged
import net.runelite.api.events.GameTick
import net.runelite.api.events.MenuOptionClicked
import net.runelite.api.events.PostClientTick
import net.runelite.api.widgets.Widget
import net.runelite.client.callback.ClientThread
import net.runelite.client.game.WorldService
import net.runelite.client.plugins.Plugin
import net.runelite.client.ui.DrawManager
import net.runelite.client.ui.overlay.OverlayManager

/**
 * The plug-in the game client creates: on start-up it builds the side panel, the script runner,
 * the overlays and the dev kit (whose windows the debug switch opens), and, when the setting
 * `lorvenor.remote` names a peer, opens the main window and connects the remote control; it forwards
 * each game event to the runner, paint to the script's paint and input to the script; on shut-down it
 * stops the script, takes its overlays away and closes the remote control and the main window.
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
    /** The plug-in's own context for its tools. */
    val toolContext = PluginContext(client)
    lateinit var devKit: DevKit
        private set
    private val debugSwitch = object : BotListener {
        override fun onToggleChanged(enabled: Boolean) {
            overlaySettings.enabled = enabled
            if (!enabled) return
            toolContext.readWidgets()
            devKit.modules.forEach { it.launch() }
        }
    }

    /** The remote control's connection while `lorvenor.remote` names a peer, and whether the main window is open. */
    var remote: ChatClient? = null
        private set
    private var remoteJob: Job? = null
    private val mainWindowOpen = mutableStateOf(false)

    /** Paints the running script over the game view. */
    var painter: Painter? = object : Painter {
        override fun prepare(graphics: Graphics2D) =
            graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)

        override fun paint(graphics: Graphics2D, width: Int, height: Int) {
            runner.paint(graphics)
            devKit.modules.filterIsInstance<InterfaceExplorer>().forEach { it.paintSelection(graphics) }
        }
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
        devKit = DevKit(toolContext)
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
        System.getProperty(ChatClient.ADDRESS_SETTING)?.let { address ->
            mainWindowOpen.value = true
            openMainWindow(DataSource(client), mainWindowOpen)
            // The program holds no script handler: the remote control carries out window commands only.
            remoteJob = CoroutineScope(Dispatchers.IO).launch {
                try {
                    ChatClient.connect(address).also { remote = it }.run(listOf(), TaskInput())
                } catch (e: Exception) {
                    val log = LogManager.logger()
                    if (e !is CancellationException && log.isEnabled(LogLevel.ERROR)) log.log(LogLevel.ERROR, "remote control: " + e)
                }
            }
        }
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
        remote?.let { runBlocking { it.socket.close() } }
        remoteJob?.cancel()
        remote = null
        mainWindowOpen.value = false
    }

    fun onBeforeRender(event: BeforeRender) = runner.onBeforeRender(event)

    fun onGameTick(event: GameTick) {
        // Only the dev kit reads the widget table: it is read again while one of its windows is open.
        if (devKit.modules.any { it.flag().value }) toolContext.readWidgets()
        runner.onGameTick(event)
    }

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

/** Opens the main window, the number lookup over [lookup], in [WindowSizeHolder.windowState]; it stays while [open] holds. */
private fun openMainWindow(lookup: DataSource, open: MutableState<Boolean>) = thread(isDaemon = true) {
    application(exitProcessOnExit = false) {
        if (open.value) Window(onCloseRequest = { open.value = false }, state = WindowSizeHolder.windowState) {
            with(MainWindowContent(lookup)) { Content() }
        }
    }
}

/**
 * The plug-in's own context for its tools (the dev kit): the game client, and a widget table of the
 * client's loaded widget groups (a group is loaded while its first widget is there), which the plug-in reads.
 */
class PluginContext(private val game: Client) : ClientContext {
    override val logger: Logger = LogManager.logger()
    override val callbacks = Callbacks()
    private val widgets = ClientWidgetState()

    override fun getRuneliteClient(): Client = game

    override fun getClientInfo(): ClientWidgetState = widgets

    fun readWidgets() {
        val loaded = (0..0xFFFF).filter { game.getWidget(it, 0) != null }
        val groups = arrayOfNulls<Array<WidgetData?>>((loaded.lastOrNull() ?: -1) + 1)
        for (group in loaded) {
            val components = generateSequence(0) { it + 1 }.map { game.getWidget(group, it) }.takeWhile { it != null }
            groups[group] = components.map { data(it!!) }.toList().toTypedArray()
        }
        widgets.widgetTable = WidgetTable(groups)
        widgets.groupVisibility = BooleanArray(groups.size) { groups[it] != null }
    }

    private fun data(widget: Widget): WidgetData =
        WidgetData(!widget.isHidden, *widget.children.orEmpty().map { it?.let(::data) }.toTypedArray())
            .with("text", widget.text).with("bounds", widget.bounds).with("itemId", widget.itemId).with("itemStackSize", widget.itemQuantity)
}
