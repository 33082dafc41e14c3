package org.lorvenor

import androidx.compose.ui.awt.ComposeWindow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.WindowPosition
import java.awt.Canvas
import java.awt.Color
import java.awt.Rectangle
import java.awt.image.BufferedImage
import javax.accessibility.Accessible
import javax.accessibility.AccessibleContext
import javax.swing.SwingUtilities
import kotlin.system.exitProcess
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import net.runelite.api.GameState
import net.runelite.api.Player
import net.runelite.api.StandInClient
import net.runelite.api.coords.LocalPoint
import net.runelite.api.coords.WorldPoint
import net.runelite.api.events.GameTick
import net.runelite.api.widgets.Widget
import net.runelite.client.callback.ClientThread
import net.runelite.client.game.WorldService
import net.runelite.client.ui.DrawManager
import net.runelite.client.ui.overlay.OverlayManager
import server.RemotePeer

/** The plug-in's windows, started as the host example starts the plug-in; each check runs under xvfb-run. */
class PluginWindowsTest {
    private fun check(which: String): String = underDisplay("org.lorvenor.PluginWindowsCheck", which)

    @Test
    fun remoteSettingConnectsTheRemoteControlToTheMainWindowAndShutDownClosesBoth() {
        val out = check("remote")
        assertTrue("connected=true" in out, out)
        // The window command words are hidden strings (""), so every text is a move: "12" moves the window to (1, 2).
        assertTrue("moved=Absolute(1.0.dp, 2.0.dp) at=1,2" in out, out)
        assertTrue("closed=true windows=0" in out, out)
    }

    @Test
    fun debugSwitchOpensTheDevKitOverTheGameClientAndPaintOutlinesTheSelectedWidget() {
        val out = check("devkit")
        assertTrue("window 'Chat': [Chat, Welcome, You chop a tree]" in out, out)
        assertTrue("window 'Inventory': [Inventory, Coins x 30, Logs x 5]" in out, out)
        assertTrue("Position: WorldPoint(x=3222, y=3218, plane=0)" in out, out)
        // The inspector's title and root name are hidden strings; its tree lists the open groups.
        assertTrue("window '': [, , 149, 162, Refresh" in out, out)
        assertTrue("outlined=true true" in out, out)
    }
}

/** Run under a display (PluginWindowsTest starts it under xvfb-run): the plug-in's windows are real windows. */
object PluginWindowsCheck {
    @JvmStatic
    fun main(args: Array<String>): Unit = try {
        if (args.firstOrNull() == "remote") checkRemoteControl() else checkDevKit()
        exitProcess(0)
    } catch (e: Throwable) {
        e.printStackTrace()
        exitProcess(1)
    }
}

private fun waitFor(condition: () -> Boolean) {
    repeat(200) { if (!condition()) Thread.sleep(50) }
}

private fun shownWindows(): List<ComposeWindow> {
    var shown = emptyList<ComposeWindow>()
    SwingUtilities.invokeAndWait { shown = java.awt.Window.getWindows().filterIsInstance<ComposeWindow>().filter { it.isShowing } }
    return shown
}

/** The texts a window shows, as its accessibility tree names them. */
private fun texts(context: AccessibleContext?): List<String> {
    if (context == null) return emptyList()
    val own = listOfNotNull(context.accessibleName)
    return own + (0 until context.accessibleChildrenCount).flatMap { texts((context.getAccessibleChild(it) as? Accessible)?.accessibleContext) }
}

private fun plugin(client: StandInClient, overlays: OverlayManager = OverlayManager()) =
    ClientPlugin(client, ClientThread(), WorldService(), DrawManager(), overlays).apply { startUp() }

private fun checkRemoteControl() = RemotePeer().use { peer ->
    System.setProperty(ChatClient.ADDRESS_SETTING, peer.url)
    val plugin = plugin(StandInClient().apply { canvas = Canvas().apply { setSize(765, 503) } })
    println("connected=${peer.awaitConnection()}")
    waitFor { shownWindows().isNotEmpty() }
    peer.send("12")
    waitFor { WindowSizeHolder.windowState.position == WindowPosition(1.dp, 2.dp) }
    val window = shownWindows().single()
    println("moved=${WindowSizeHolder.windowState.position} at=${window.x},${window.y}")
    val socket = plugin.remote!!.socket
    plugin.shutDown()
    waitFor { shownWindows().isEmpty() }
    val reason = runBlocking { withTimeout(5000) { socket.closeReason.await() } }
    println("closed=${reason != null} windows=${shownWindows().size}")
}

private fun checkDevKit() {
    val client = StandInClient().apply {
        canvas = Canvas().apply { setSize(765, 503) }
        gameState = GameState.LOGGED_IN
        localPlayer = Player("player", WorldPoint(3222, 3218, 0), LocalPoint(52 * 128, 52 * 128))
        widgets[162 shl 16] = Widget(null, 0, 0, null).apply { text = "Welcome" }
        widgets[162 shl 16 or 1] = Widget(null, 0, 0, null).apply { text = "You chop a tree" }
        widgets[149 shl 16] = Widget(Rectangle(560, 210, 180, 250), 0, 0, arrayOf(Widget(null, 995, 30, null), null, Widget(null, 1511, 5, null)))
        itemNames[995] = "Coins"
        itemNames[1511] = "Logs"
    }
    val overlays = OverlayManager()
    val plugin = plugin(client, overlays)
    plugin.onGameTick(GameTick())
    plugin.session.setDebugEnabled(true)
    waitFor { shownWindows().size == 4 }
    Thread.sleep(1500)
    for (window in shownWindows().sortedBy { it.title }) println("window '${window.title}': ${texts(window.accessibleContext)}")
    val inspector = plugin.devKit.modules.filterIsInstance<InterfaceExplorer>().single()
    InterfaceTreeView.setSelected(inspector, plugin.toolContext.interfaces.interfaceAt(149, 0))
    val image = BufferedImage(765, 503, BufferedImage.TYPE_INT_RGB)
    overlays.renderAll(image.createGraphics())
    println("outlined=${image.getRGB(560, 300) == Color.GREEN.rgb} ${image.getRGB(740, 460) == Color.GREEN.rgb}")
}
