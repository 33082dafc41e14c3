package org.lorvenor

import com.warrenstrange.googleauth.GoogleAuthenticator
import java.awt.AWTEvent
import java.awt.Canvas
import java.awt.Rectangle
import java.awt.event.KeyAdapter
import java.awt.event.KeyEvent
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import net.runelite.api.GameState
import net.runelite.api.StandInClient
import net.runelite.api.widgets.Widget
import net.runelite.client.callback.ClientThread
import net.runelite.client.game.WorldService
import net.runelite.client.ui.DrawManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTimeoutPreemptively
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.lorvenor.input.GameInput
import org.lorvenor.input.KeyPressed
import org.lorvenor.input.MouseDragged
import org.lorvenor.input.MouseMoved
import org.lorvenor.input.MousePressed
import org.lorvenor.input.MouseReleased
import org.lorvenor.input.convert

class InputCameraLoginTest {
    private val seen = Collections.synchronizedList(mutableListOf<GameInput>())
    private val canvas = object : Canvas() {
        init {
            enableEvents(AWTEvent.MOUSE_EVENT_MASK or AWTEvent.MOUSE_MOTION_EVENT_MASK)
            addKeyListener(object : KeyAdapter() {
                override fun keyPressed(e: KeyEvent) {
                    convert(e)?.let { seen += it }
                }
            })
        }

        override fun processEvent(e: AWTEvent) {
            convert(e)?.let { seen += it }
            super.processEvent(e)
        }
    }.apply { setSize(765, 503) }
    private val client = StandInClient().apply { canvas = this@InputCameraLoginTest.canvas }
    private val context = ScriptSession(
        ScriptDescriptor(null, ClassicScript::class.java, javaClass.classLoader, "t", listOf(), "", "", ""),
        client, ClientThread(), WorldService(), DrawManager(), ScreenSize(), CredentialsHolder(), null, null, null
    ).context

    @Test
    fun `mouse moves, clicks, drags and keys reach the canvas along a path ending on the target`() {
        val input = context.getInput()
        input.moveMouse(20, 20)
        input.clickMouse(300, 200, MouseEvent.BUTTON1)
        input.dragMouse(300, 200, 100, 50, 2)
        input.typeKey('a')
        val moves = seen.filterIsInstance<MouseMoved>()
        assertTrue(moves.size > 10)
        assertEquals(300 to 200, moves.last().let { it.getX() to it.getY() })
        assertEquals(listOf(300, 300, 1, 2), seen.filterIsInstance<MousePressed>().let { p -> p.map { it.getX() } + p.map { it.getButton() } })
        assertEquals(100 to 50, seen.filterIsInstance<MouseDragged>().last().let { it.getX() to it.getY() })
        assertEquals(100 to 50, seen.filterIsInstance<MouseReleased>().last().let { it.getX() to it.getY() })
        assertEquals(listOf(KeyEvent.VK_A), seen.filterIsInstance<KeyPressed>().map { it.getKeyCode() })
        // A click within an empty area returns, on the area's corner.
        seen.clear()
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(10)) { input.clickWithin(java.awt.Rectangle(40, 30, 0, 0), MouseEvent.BUTTON1) }
        assertEquals(40 to 30, seen.filterIsInstance<MouseMoved>().last().let { it.getX() to it.getY() })
    }

    @Test
    fun `the camera holds the arrow keys until the client reports the angle`() {
        client.turnCameraWithArrowKeys()
        val camera = CameraController(context)
        camera.rotateCameraTo(60, 90)
        assertTrue(camera.getCameraPitchPercent() >= 60)
        assertEquals(90.0, camera.getCameraYawDegrees().toDouble(), 8.0)
    }

    @Test
    fun `widgets by group and child, and a point on an open pane is outside the game view`() {
        val pane = Widget(Rectangle(0, 0, 10, 10), -1, 0, null)
        client.widgets[213 shl 16] = pane
        assertSame(pane, context.widgets().widget(213, 0))
        assertTrue(context.widgets().isSlotSet(213))
        client.resized = true
        val view = LayoutBounds(context)
        assertTrue(view.containsPoint(300, 200))
        assertFalse(view.containsPoint(760, 100))
        assertFalse(view.containsPoint(700, 450))

        val runtime = Runtime(object : Host {
            override fun downloader() = object : Downloader {
                override fun identity(): String? = null
            }
        }, CanvasInput { canvas }, ActionHandler { it() }, object : ShutdownHandler {
            override fun shutdown() {}
        }, object : FlowOwner {}, null, Logger {})
        runtime.getClientInfo().setWidgetTable(WidgetTable(arrayOf(arrayOf(WidgetData(true), WidgetData(true, null, WidgetData(true))))))
        runtime.getClientInfo().setGroupVisibility(booleanArrayOf(true))
        assertEquals(1, runtime.widgetQuery.findComponent(0) { it.getChildren().isNotEmpty() }!!.getIndex())
        assertSame(runtime.scheduler, runtime.getInput())
    }

    @Test
    fun `the keypad entry clicks the digits of the code in order`() {
        val clicked = mutableListOf<String>()
        client.widgets[213 shl 16] = Widget(Rectangle(0, 0, 765, 503), -1, 0, null)
        for (slot in 3..6) client.widgets[213 shl 16 or slot] = Widget(null, -1, 0, null).apply { text = "" }
        val buttons = (0 until 10).map { row ->
            val button = Widget(Rectangle(20 + row * 40, 300, 30, 30), -1, 0, null)
            val label = Widget(null, -1, 0, null).apply { text = (row * 3 % 10).toString() }
            client.widgets[213 shl 16 or (16 + 2 * row)] = Widget(null, -1, 0, arrayOf(button, label))
            button to label.text
        }
        canvas.addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                clicked += buttons.first { it.first.bounds.contains(e.point) }.second
                client.getWidget(213, 2 + clicked.size).text = "*"
            }
        })
        KeypadEntry(context).enterCode("3907")
        assertEquals(listOf("3", "9", "0", "7"), clicked)
        // all four slots filled: nothing more to type
        KeypadEntry(context).enterCode("3907")
        assertEquals(4, clicked.size)
    }

    @Test
    fun `the login handler logs in with the authenticator code, reports failure and stops when asked`() {
        val secret = GoogleAuthenticator().createCredentials().key
        client.showLoginScreen("alice", "pw1", secret)
        context.settingsStore.setEnabled(Setting.LoginBotEnabled, true)
        context.accountSession.apply { username = "alice"; password = "pw1"; loginTimeoutMillis = 300 }
        for ((key, expected) in listOf(GoogleAuthenticator().createCredentials().key to "error", secret to "finish")) {
            context.accountSession.totpSecret = key
            val events = Collections.synchronizedList(mutableListOf<String>())
            val done = CountDownLatch(1)
            val runner = BotRunner(context, { events += "start" }, { events += "finish"; done.countDown() }, { events += "error" }, Settings())
            runner.start()
            assertTrue(done.await(30, TimeUnit.SECONDS))
            runner.stop()
            assertEquals(listOf("start", expected, "finish").distinct(), events)
        }
        assertEquals(GameState.LOGGED_IN, client.gameState)
        assertFalse(context.paused().isInvalid())
    }

    @Test
    fun `the break handler fixes a secondary issue found alone`() {
        client.gameState = GameState.LOGGED_IN
        val fixed = CountDownLatch(1)
        context.healthChecks.secondary = { true } to { fixed.countDown(); true }
        val runner = BotRunner(context, {}, {}, {}, Settings()).apply { start() }
        assertTrue(fixed.await(5, TimeUnit.SECONDS))
        runner.stop()
    }
}
