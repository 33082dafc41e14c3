package org.lorvenor

import java.awt.Color
import java.awt.event.KeyEvent
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import java.lang.reflect.Proxy
import javax.swing.JPanel
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class RuntimeTest {
    private val order = mutableListOf<String>()

    private val runtime = Runtime(
        object : Host {
            override fun downloader() = object : Downloader {
                override fun identity(): String? = null
            }
        },
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(InputController::class.java)) { _, _, _ -> null }
            as InputController,
        ActionHandler { it() },
        object : ShutdownHandler {
            override fun shutdown() { order += "host stopped" }
        },
        object : FlowOwner {},
        null,
        Logger { order += it },
        onShutdown = { order += "script stopped" }
    )

    @Test
    fun paintAndEventHooksReachTheScriptAndShutdownStopsTheScriptFirst() {
        val context: ClientContext = runtime
        runtime.hookPaint { g -> g.color = Color.RED; g.fillRect(0, 0, 2, 2) }
        runtime.hookBufferedPaint { g, width, _ -> g.color = Color.BLUE; g.fillRect(width - 1, 0, 1, 1) }
        runtime.hookEvents { it is MouseEvent }
        context.callbacks.onStart = { order += "paused" }

        val image = BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB)
        runtime.paintHook?.invoke(image.graphics)
        runtime.bufferedPaintHook?.invoke(image.graphics, 4, 4)
        assertEquals(Color.RED.rgb, image.getRGB(1, 1))
        assertEquals(Color.BLUE.rgb, image.getRGB(3, 0))

        val panel = JPanel()
        assertTrue(runtime.eventFilter!!(MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)))
        assertFalse(runtime.eventFilter!!(KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a')))

        runtime.callbacks.onStart?.invoke()
        runtime.shutdown()
        assertEquals(listOf("paused", "script stopped", "host stopped"), order)
    }

    @Test
    fun widgetLookupsSkipClosedGroupsAndEmptySlots() {
        val child = WidgetData(true)
        val table = arrayOf(
            arrayOf(null, WidgetData(true, null, child), WidgetData(false)),
            arrayOf(WidgetData(true))
        )
        runtime.getClientInfo().setWidgetTable(WidgetTable(table))
        runtime.getClientInfo().setGroupVisibility(booleanArrayOf(true, false))
        val widgets = runtime.widgetQuery

        assertEquals(listOf(0), widgets.getVisibleIndices())
        // Component 2 is the second widget of its group: found by its index, not its list position.
        assertEquals(2, widgets.getComponent(0, 2)!!.getIndex())
        assertFalse(widgets.isComponentDisplayed(0, 2))
        assertNull(widgets.getComponent(0, 0))
        assertNull(widgets.getComponent(1, 0))
        assertTrue(widgets.isChildDisplayed(0, 1, 1))
        assertNull(widgets.getChildComponent(0, 1, 0))
    }
}
