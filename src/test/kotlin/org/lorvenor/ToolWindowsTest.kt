package org.lorvenor

import java.awt.image.BufferedImage
import androidx.compose.foundation.layout.PaddingValues
import net.runelite.api.StandInClient
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class ToolWindowsTest {
    @Test
    fun trailPanelColoursSegmentsBySpeed() {
        val panel = PathPanel()
        panel.setSize(200, 100)
        // 100 px in 100 ms is speed 1 (green); 100 px in 5 ms is fast (red).
        panel.setSegments(listOf(
            Trail(listOf(Trail.Point(0, 20, 0), Trail.Point(100, 20, 100))),
            Trail(listOf(Trail.Point(0, 70, 0), Trail.Point(100, 70, 5))),
        ))
        val image = BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB)
        panel.paint(image.graphics)
        assertEquals(0x19e500, image.getRGB(50, 20) and 0xffffff)
        assertEquals(0xff0000, image.getRGB(50, 70) and 0xffffff)
    }

    @Test
    fun numberLookupShowsTheValueRefusesLettersAndClears() {
        val client = StandInClient().apply { itemNames[12] = "Rune" }
        val source = DataSource(client)
        val ui = Scene(800, 400) { SearchScreen(source).Content(PaddingValues()) }
        ui.type("1a2")
        assertTrue(ui.texts().containsAll(listOf("12", "Rune")), ui.texts().toString())
        source.publish("7", "seven")
        ui.waitFor { "7 seven" in ui.texts() }
        ui.click("Clear")
        ui.waitFor { "7 seven" !in ui.texts() }
    }
}
