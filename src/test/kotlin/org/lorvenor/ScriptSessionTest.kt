package org.lorvenor

import java.awt.Canvas
import java.awt.Graphics
import java.awt.Point
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.JPanel
import net.runelite.api.Client as GameApi
import net.runelite.client.callback.ClientThread
import net.runelite.client.game.WorldService
import net.runelite.client.ui.DrawManager
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.lorvenor.api.ScriptStoppedException
import org.lorvenor.script.Script
import org.lorvenor.script.interfaces.Arguments
import org.lorvenor.script.interfaces.Breaking
import org.lorvenor.script.interfaces.Ending
import org.lorvenor.script.interfaces.EventBlockingOverride
import org.lorvenor.script.interfaces.EventBlockingOverride.OVERRIDE_RETURN
import org.lorvenor.script.interfaces.MousePainting
import org.lorvenor.script.interfaces.Painting
import org.lorvenor.script.interfaces.Pausing
import org.lorvenor.script.interfaces.PreEnding
import org.lorvenor.script.interfaces.Starting
import org.lorvenor.script.sdk.script.LorvenorScript
import org.lorvenor.script.sdk.script.ScriptConfig

val seen: MutableList<String> = Collections.synchronizedList(mutableListOf())
val running = CountDownLatch(1)

class ClassicScript : Script(), Arguments, Starting, PreEnding, Ending, Pausing, Breaking, Painting, MousePainting,
    EventBlockingOverride {
    override fun passArguments(arguments: Map<String, String>) { seen += "args ${arguments.values}" }
    override fun onStart() { seen += "start" }
    override fun run() {
        seen += "run"
        running.countDown()
        try {
            if (seen.contains("args [wait]")) Thread.sleep(60_000)
            check(!seen.contains("args [fail]")) { "boom" }
        } catch (e: InterruptedException) {
            throw ScriptStoppedException()
        }
    }
    override fun onPreEnd() { seen += "preEnd" }
    override fun onEnd() { seen += "end" }
    override fun onPause() { seen += "pause" }
    override fun onResume() { seen += "resume" }
    override fun onBreakStart(duration: Long) { seen += "break $duration" }
    override fun onBreakEnd() { seen += "breakEnd" }
    override fun onPaint(graphics: Graphics) { seen += "paint" }
    override fun paintMouse(graphics: Graphics, cursor: Point, press: Point) { seen += "mouse ${cursor.x},${cursor.y}" }
    override fun overrideMouseEvent(event: MouseEvent) = OVERRIDE_RETURN.DISMISS
    override fun overrideKeyEvent(event: KeyEvent) = OVERRIDE_RETURN.PROCESS
}

open class SdkScript : LorvenorScript {
    override fun configure(config: ScriptConfig) { config.isRandomsAndLoginHandlerEnabled = false }
    override fun execute(arguments: String) {
        val context = ScriptBridge.current!!
        context.callbacks.onStart = { seen += "paused" }
        context.logger.log("executing $arguments")
        running.countDown()
        try {
            if (arguments == "wait") Thread.sleep(60_000)
        } catch (e: InterruptedException) {
            throw ScriptStoppedException()
        }
    }
}

/** An SDK script that leaves the randoms and the login handler on. */
class SdkScriptWithLoginHandler : SdkScript() {
    override fun configure(config: ScriptConfig) {}
}

class ScriptSessionTest {
    private var latch = CountDownLatch(1)

    @BeforeEach
    fun clear() {
        seen.clear()
    }

    private fun session(type: Class<*>, client: GameApi = object : GameApi { override fun getCanvas(): Canvas? = null }): ScriptSession {
        val item = if (Script::class.java.isAssignableFrom(type)) {
            ScriptDescriptor(null, type, type.classLoader, "t", listOf(), "", "", "")
        } else {
            LegacyScriptDescriptor(null, type, type.classLoader, "t", listOf(), "", "")
        }
        return ScriptSession(item, client, ClientThread(), WorldService(), DrawManager(), ScreenSize(),
            CredentialsHolder(), null, null, null)
    }

    private fun startAndWait(session: ScriptSession, args: String) {
        latch = CountDownLatch(1)
        session.start(args) { latch.countDown() }
        if (args == "wait") {
            assertTrue(running.await(5, TimeUnit.SECONDS) || seen.isNotEmpty())
            Thread.sleep(100)
        } else {
            assertTrue(latch.await(5, TimeUnit.SECONDS))
        }
    }

    @Test
    fun classicScriptRunsItsLifecycleInOrder() {
        val session = session(ClassicScript::class.java)
        session.context.callbacks.onResume = { seen += "stopCallback" }
        session.context.callbacks.onClose = { seen += "endCallback" }
        startAndWait(session, "hello")
        assertEquals(listOf("args [hello]", "start", "run", "preEnd", "stopCallback", "endCallback", "end"), seen)
    }

    @Test
    fun aFailingScriptStillEndsAndIsLogged() {
        val lines = Collections.synchronizedList(mutableListOf<String>())
        val before = LogManager.default
        LogManager.default = Logger { lines += it }
        try {
            startAndWait(session(ClassicScript::class.java), "fail")
        } finally {
            LogManager.default = before
        }
        assertEquals(listOf("preEnd", "end"), seen.drop(3))
        // The login handler beside the script logs its hidden (empty) messages too.
        assertTrue(lines.filterNot { it.endsWith("] ") }.single().startsWith("[ERROR] java.lang.IllegalStateException: boom"))
    }

    @Test
    fun pauseResumeBreaksAndStopReachTheScript() {
        val session = session(ClassicScript::class.java)
        startAndWait(session, "wait")
        session.pause()
        session.resume()
        session.host.handleScriptEvent(HandleValue(30))
        session.host.handleScriptEvent(Placeholder.instance)
        session.stop()
        assertEquals(listOf("pause", "resume", "break 30", "breakEnd", "preEnd", "end"), seen.drop(3))
        assertEquals(1L, latch.count)
    }

    @Test
    fun paintReachesTheScriptAndDismissedEventsAreBlocked() {
        val session = session(ClassicScript::class.java)
        startAndWait(session, "wait")
        val panel = JPanel()
        assertTrue(session.dispatchEvent(MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 7, 9, 0, false), false))
        assertFalse(session.dispatchEvent(KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'), false))
        session.paint(BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).createGraphics())
        session.stop()
        assertEquals(listOf("paint", "mouse 7,9"), seen.subList(3, 5))
    }

    @Test
    fun anSdkScriptsConfigSwitchesItsSessionsLoginHandler() {
        // On the login screen, with credentials, a running login handler logs in three seconds after the start.
        for ((type, logsIn) in listOf(SdkScriptWithLoginHandler::class.java to true, SdkScript::class.java to false)) {
            val client = net.runelite.api.StandInClient().apply { canvas = Canvas().apply { setSize(765, 503) } }
            client.showLoginScreen("alice", "pw", null)
            val session = session(type, client)
            session.context.settingsStore.setEnabled(Setting.LoginBotEnabled, true)
            session.context.accountSession.apply { username = "alice"; password = "pw" }
            startAndWait(session, "wait")
            repeat(if (logsIn) 150 else 50) { if (client.gameState != net.runelite.api.GameState.LOGGED_IN) Thread.sleep(100) }
            session.stop()
            assertEquals(logsIn, client.gameState == net.runelite.api.GameState.LOGGED_IN, type.name)
        }
    }

    @Test
    fun contextLoggerAndCallbacksReachTheScript() {
        val lines = Collections.synchronizedList(mutableListOf<String>())
        val before = LogManager.default
        LogManager.default = Logger { lines += it }
        try {
            val session = session(SdkScript::class.java)
            startAndWait(session, "wait")
            session.pause()
            session.stop()
            assertEquals(listOf("paused"), seen)
            assertTrue("[INFO] executing wait" in lines)
        } finally {
            LogManager.default = before
        }
    }
}
