package org.lorvenor

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import java.awt.Rectangle
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class CopiesTest {
    private fun context(): ClientContext {
        val bag = WidgetData(true, WidgetData(true).with("text", "Coins"))
            .with("name", "Inventory").with("bounds", Rectangle(10, 10, 30, 20))
        val state = ClientWidgetState().apply {
            widgetTable = WidgetTable(arrayOf(null, arrayOf(bag, WidgetData(false).with("name", "Hidden"))))
            groupVisibility = booleanArrayOf(false, true)
        }
        return object : ClientContext {
            override val logger = Logger {}
            override val callbacks = Callbacks()
            override fun getClientInfo() = state
        }
    }

    @Test
    fun everyInspectorCopyListsFiltersAndDescribes() {
        val p2 = InterfaceTreePanel(context())
        val p3 = InterfaceInspector(context())
        val p4 = WidgetTreeRenderer(context())
        val views = listOf(
            Scene(900, 600) { InterfaceTreePanelContent(p2).renderPanel(PaddingValues()) },
            Scene(900, 600) { TreeScreen(p3).Content(PaddingValues()) },
            Scene(900, 600) { WidgetTreePanel(p4)(PaddingValues()) },
        )
        for (ui in views) {
            assertTrue("1" in ui.texts(), ui.texts().toString())
            ui.type("Hidden")
            assertTrue("1" in ui.texts())
            ui.nodes().first { SemanticsProperties.ToggleableState in it.config }.config[SemanticsActions.OnClick].action!!()
            assertFalse("1" in ui.texts(), ui.texts().toString())
        }
        assertTrue("Coins" in p2.describeOf(-1, p2.context.interfaces().getComponent(1, 0, 0)).joinToString())
    }
}
