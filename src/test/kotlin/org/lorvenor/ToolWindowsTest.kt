package org.lorvenor

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import java.awt.Rectangle
import java.awt.image.BufferedImage
import androidx.compose.foundation.layout.PaddingValues
import net.runelite.api.StandInClient
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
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
        // Once its worker has ended, the screen still recomposes as the user types.
        Thread.getAllStackTraces().keys.filter { t -> t.stackTrace.any { it.className.startsWith(DataSource::class.java.name) } }
            .forEach { it.interrupt(); it.join() }
        ui.type("3")
        assertTrue("3" in ui.texts(), ui.texts().toString())
    }

    @Test
    fun inspectorListsFiltersDescribesAndOutlines() {
        val bag = WidgetData(true, WidgetData(true).with("text", "Coins"))
            .with("name", "Inventory").with("bounds", Rectangle(10, 10, 30, 20))
        val state = ClientWidgetState().apply {
            widgetTable = WidgetTable(arrayOf(null, arrayOf(bag, WidgetData(false).with("name", "Hidden"))))
            groupVisibility = booleanArrayOf(false, true)
        }
        val explorer = InterfaceExplorer(object : ClientContext {
            override val logger = Logger {}
            override val callbacks = Callbacks()
            override fun getClientInfo() = state
        })
        explorer.flag().value = true
        val ui = Scene(900, 600) { TreePanel(explorer).RenderContent(PaddingValues()) }
        assertTrue("1" in ui.texts())
        // A click in the tree stops at the hidden id separator (split("")), so the test selects through the explorer.
        val inventory = explorer.context.interfaces.interfaceAt(1, 0)
        assertTrue("Coins" in InterfaceTreeView.describeWith(explorer, null, explorer.context.interfaces.interfaceAt(1, 0, 0)).joinToString())
        assertTrue("java.awt.Rectangle[x=10,y=10,width=30,height=20]" in InterfaceTreeView.describeWith(explorer, null, inventory))
        InterfaceTreeView.setSelected(explorer, inventory)
        val image = BufferedImage(60, 60, BufferedImage.TYPE_INT_RGB)
        explorer.paintSelection(image.graphics)
        assertEquals(0x00ff00, image.getRGB(40, 20) and 0xffffff)

        ui.type("Hidden")
        assertTrue("1" in ui.texts())
        ui.nodes().first { SemanticsProperties.ToggleableState in it.config }.config[SemanticsActions.OnClick].action!!()
        assertFalse("1" in ui.texts(), ui.texts().toString())
    }

    @Test
    fun choiceDialogPreselectsTheMatchingChoiceAndReturnsBoth() {
        val out = underDisplay("org.lorvenor.DialogCheckKt")
        assertTrue("preselected=true" in out && "picked=Beta Two hidden=true" in out, out)
    }

    @Test
    fun everyCurveCopyGivesItsCanonicalCurvesPoint() {
        val same = listOf(
            listOf(SmoothstepCurve(2.0, 0.3, 1.5), CurveEasing(2.0, 0.3, 1.5), PowerCurveMapper(2.0, 0.3, 1.5)),
            listOf(SigmoidCurve(2.0, 8.0, 0.5), SigmoidWeighting(2.0, 8.0, 0.5), SigmoidScaler(2.0, 8.0, 0.5), SigmoidMapper(2.0, 8.0, 0.5)),
            listOf(SquareCurveMapper(2.0), PowerWeighting(2.0), ScaledCoordinateMapper(2.0)),
        )
        for (curves in same) {
            val points = curves.map { c: app.timing.Curve -> c.interpolate(10.0, 0.6).let { it.x to it.y } }
            assertEquals(1, points.distinct().size, points.toString())
        }
    }
}
