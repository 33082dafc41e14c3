package org.lorvenor

import java.awt.Canvas
import java.awt.Color
import java.awt.Graphics2D
import java.awt.image.BufferedImage
import net.runelite.api.GameState
import net.runelite.api.NPC
import net.runelite.api.Player
import net.runelite.api.Projectile
import net.runelite.api.StandInClient
import net.runelite.api.coords.LocalPoint
import net.runelite.api.coords.WorldPoint
import net.runelite.api.events.GameTick
import net.runelite.client.callback.ClientThread
import net.runelite.client.game.WorldService
import net.runelite.client.ui.DrawManager
import net.runelite.client.ui.overlay.OverlayManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class PluginTest {
    private val client = StandInClient().apply { canvas = Canvas().apply { setSize(400, 300) } }
    private val overlays = OverlayManager()
    private val plugin = ClientPlugin(client, ClientThread(), WorldService(), DrawManager(), overlays)

    private fun start() {
        plugin.startUp()
    }

    private fun paint(): BufferedImage {
        val image = BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        overlays.renderAll(g)
        g.dispose()
        return image
    }

    private fun drawn(image: BufferedImage) = (0 until image.width).sumOf { x -> (0 until image.height).count { y -> image.getRGB(x, y) and 0xffffff != 0 } }

    @Test
    fun `a printed line reaches every print listener and the log view`() {
        val out = System.out
        try {
            start()
            val seen = mutableListOf<Any?>()
            ListenerRegistry.listeners() += { value: Any? -> seen += value }
            val area = javax.swing.JTextArea()
            plugin.session.addListener(LogAreaListener(area))
            println("hello from the program")
            javax.swing.SwingUtilities.invokeAndWait {}
            assertEquals(listOf<Any?>("hello from the program"), seen)
            assertTrue(area.text.endsWith("hello from the program"), area.text)
        } finally {
            System.setOut(out)
            ListenerRegistry.listeners().clear()
        }
    }

    @Test
    fun `plug-in starts, shows its state, and shuts down`() {
        start()
        // The side panel stops in its constructor: its BorderLayout keys are hidden strings.
        assertNull(plugin.panel)
        assertTrue(plugin.session.logLines().any { it.startsWith("[ERROR] side panel") })
        assertEquals(2, overlays.overlays.size)
        assertEquals(BotState.STOPPED, plugin.session.currentState())
        plugin.session.setDebugEnabled(true)
        assertTrue(plugin.overlaySettings.enabled)
        plugin.onGameTick(GameTick())
        plugin.shutDown()
        assertTrue(overlays.overlays.isEmpty())
        assertFalse(plugin.runner.isSessionActive)
    }

    @Test
    fun `start from the picker reaches the runner and is refused at the sign-in check`() {
        start()
        val item = ScriptDescriptor(null, ClassicScript::class.java, javaClass.classLoader, "Classic", listOf(), "me", "1", "")
        seen.clear()
        val before = plugin.session.logLines().size
        val dialog = StartDialog(java.awt.Panel(), plugin.runner, plugin.session)
        val profile = SettingsProfile("fast")
        var closed = false
        var started: Triple<FlaggedItem, SettingsProfile?, String>? = null
        // the picker window's confirm, as ScriptPicker.show hands it to AppDialog
        val confirm = ScriptPicker.confirmWith({ i, p, a -> started = Triple(i, p, a); dialog.confirm(i, p, a) }) { closed = true }
        confirm(item, profile, "a=b")
        assertTrue(closed)
        assertEquals(Triple(item, profile, "a=b"), started)
        assertEquals(item, plugin.session.item)
        assertFalse(plugin.runner.isSessionActive)
        assertEquals(BotState.STOPPED, plugin.session.currentState())
        // the refusal is logged (its text is a hidden string)
        assertTrue(plugin.session.logLines().drop(before).any { it.startsWith("[ERROR]") })
        assertTrue(seen.isEmpty())
        plugin.shutDown()
    }

    @Test
    fun `debug overlay draws the client state, paint overlay paints and logs what the painter throws`() {
        start()
        assertEquals(0, drawn(paint()))
        client.gameState = GameState.LOGGED_IN
        client.localPlayer = Player("me", WorldPoint(3200, 3200, 0), LocalPoint(52 * 128, 52 * 128))
        client.npcs += NPC(1, "guard", WorldPoint(3201, 3201, 0), LocalPoint(20 * 128, 80 * 128), 100)
        client.tickCount = 7
        client.projectiles += Projectile(5, 10 * 128, 10 * 128, 80 * 128.0, 20 * 128.0)
        plugin.session.setDebugEnabled(true)
        val image = paint()
        assertTrue(drawn(image) > 0)
        // the NPC's label lands near its scene point (20, 80) -> canvas (76, 69)
        assertTrue((40..110).any { x -> (45..75).any { y -> image.getRGB(x, y) and 0xffffff == Color.YELLOW.rgb and 0xffffff } })
        // the projectile's label where it is now, (80, 20) -> canvas (307, 242)
        assertTrue((280..340).any { x -> (220..250).any { y -> image.getRGB(x, y) and 0xffffff == Color.RED.rgb and 0xffffff } })

        plugin.session.setDebugEnabled(false)
        plugin.painter = object : Painter {
            override fun prepare(graphics: Graphics2D) = Unit
            override fun paint(graphics: Graphics2D, width: Int, height: Int) {
                graphics.color = Color.BLUE
                graphics.fillRect(0, 0, width, height)
            }
        }
        assertEquals(Color.BLUE.rgb, paint().getRGB(399, 299))
        plugin.painter = object : Painter {
            override fun prepare(graphics: Graphics2D) = Unit
            override fun paint(graphics: Graphics2D, width: Int, height: Int) = throw IllegalStateException("paint failed")
        }
        paint()
        assertTrue(plugin.session.logLines().any { it.startsWith("[ERROR]") && it.contains("paint failed") })
        plugin.shutDown()
    }
}
