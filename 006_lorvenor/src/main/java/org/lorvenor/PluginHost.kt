package org.lorvenor

import java.awt.AWTEvent
import java.awt.BorderLayout
import java.awt.Canvas
import java.awt.Color
import java.awt.Graphics
import java.awt.Graphics2D
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.Timer
import net.runelite.api.GameState
import net.runelite.api.NPC
import net.runelite.api.Player
import net.runelite.api.StandInClient
import net.runelite.api.coords.LocalPoint
import net.runelite.api.coords.WorldPoint
import net.runelite.api.events.GameTick
import net.runelite.client.callback.ClientThread
import net.runelite.client.game.WorldService
import net.runelite.client.ui.DrawManager
import net.runelite.client.ui.overlay.OverlayManager

/**
 * Host example: does the game client's part. It creates the stand-in client and the plug-in,
 * shows the side panel next to a canvas on which the overlays paint, forwards the canvas's mouse
 * input, and sends a game tick every 600 ms. Argument `debug` turns the debug overlay on.
 */
fun main(args: Array<String>) = SwingUtilities.invokeLater {
    val overlays = OverlayManager()
    val client = StandInClient()
    val canvas = object : Canvas() {
        override fun paint(g: Graphics) {
            g.color = Color.DARK_GRAY
            g.fillRect(0, 0, width, height)
            overlays.renderAll(g as Graphics2D)
        }
    }
    canvas.setSize(765, 503)
    client.canvas = canvas
    client.gameState = GameState.LOGGED_IN
    client.localPlayer = Player("player", WorldPoint(3222, 3218, 0), LocalPoint(52 * 128 + 64, 52 * 128 + 64))
    client.npcs += NPC(3106, "npc", WorldPoint(3225, 3220, 0), LocalPoint(55 * 128 + 64, 54 * 128 + 64), 100)
    val frame = JFrame("host")
    val plugin = ClientPlugin(client, ClientThread(), WorldService(), DrawManager(), overlays, frame)
    plugin.startUp()
    if ("debug" in args) plugin.session.setDebugEnabled(true)
    val input = object : MouseAdapter() {
        override fun mouseMoved(e: MouseEvent) = forward(e)
        override fun mouseClicked(e: MouseEvent) = forward(e)
        fun forward(e: AWTEvent) {
            plugin.dispatchEvent(e)
        }
    }
    canvas.addMouseListener(input)
    canvas.addMouseMotionListener(input)
    frame.layout = BorderLayout()
    frame.add(canvas, BorderLayout.CENTER)
    plugin.panel?.let { frame.add(it, BorderLayout.EAST) }
    frame.defaultCloseOperation = JFrame.DISPOSE_ON_CLOSE
    frame.addWindowListener(object : java.awt.event.WindowAdapter() {
        override fun windowClosed(e: java.awt.event.WindowEvent) {
            plugin.shutDown()
            System.exit(0)
        }
    })
    frame.pack()
    frame.isVisible = true
    Timer(600) {
        client.tickCount++
        plugin.onGameTick(GameTick())
        canvas.repaint()
    }.start()
}
