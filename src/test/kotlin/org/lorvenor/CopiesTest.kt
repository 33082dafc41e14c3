package org.lorvenor

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.window.DialogWindowScope
import java.awt.Rectangle
import javax.swing.SwingUtilities
import kotlin.system.exitProcess
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The other parts' copies of the tool windows, in the build under their own names. */
class CopiesTest {
    @Test
    fun everyInspectorCopyListsTheOpenGroupsAndFiltersThem() {
        val bag = WidgetData(true, WidgetData(true).with("text", "Coins")).with("name", "Inventory")
            .with("bounds", Rectangle(10, 10, 30, 20))
        val state = ClientWidgetState().apply {
            widgetTable = WidgetTable(arrayOf(null, arrayOf(bag, WidgetData(false).with("name", "Hidden"))))
            groupVisibility = booleanArrayOf(false, true)
        }
        val context = object : ClientContext {
            override val logger = Logger {}
            override val callbacks = Callbacks()
            override fun getClientInfo() = state
        }
        val p2 = InterfaceTreePanel(context)
        val views = listOf<@Composable () -> Unit>(
            { InterfaceTreePanelContent(p2).renderPanel(PaddingValues()) },
            { TreeScreen(InterfaceInspector(context)).Content(PaddingValues()) },
            { WidgetTreePanel(WidgetTreeRenderer(context))(PaddingValues()) },
        )
        for (view in views) {
            val ui = Scene(900, 600, view)
            assertTrue("1" in ui.texts(), ui.texts().toString())
            ui.type("Hidden")
            assertTrue("1" in ui.texts())
            ui.nodes().first { SemanticsProperties.ToggleableState in it.config }.config[SemanticsActions.OnClick].action!!()
            assertFalse("1" in ui.texts(), ui.texts().toString())
        }
        assertTrue("Coins" in p2.describeOf(-1, p2.context.interfaces().getComponent(1, 0, 0)).joinToString())
    }

    @Test
    fun copyDialogsPreselectTheMatchingChoiceAndReturnBoth() {
        val java = ProcessHandle.current().info().command().get()
        val run = ProcessBuilder("xvfb-run", "-a", java, "-cp", System.getProperty("java.class.path"), "org.lorvenor.CopyDialogsCheck")
            .redirectErrorStream(true).start()
        val out = run.inputStream.bufferedReader().readText()
        for (part in listOf("003", "004")) assertTrue("$part preselected=true picked=Beta Two hidden=true" in out, out)
    }
}

/** Run under a display (CopiesTest starts it under xvfb-run): a dialog's scope needs a real window. */
object CopyDialogsCheck {
    private fun check(part: String, content: @Composable (DialogWindowScope, (ListItem?, OptionItem?) -> Unit) -> Unit) {
        lateinit var dialog: ComposeDialog
        SwingUtilities.invokeAndWait { dialog = ComposeDialog().apply { isVisible = true } }
        val scope = object : DialogWindowScope { override val window = dialog }
        var picked = ""
        val ui = Scene(500, 400) { content(scope) { o, c -> picked = "${o?.name} ${c?.name}" } }
        ui.waitFor { ui.nodes().count { SemanticsActions.OnClick in it.config } == 3 }
        ui.click(index = 0)
        ui.click("Beta")
        val preselected = "Two" in ui.texts()
        ui.nodes().first { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }.config[SemanticsActions.OnClick].action!!()
        println("$part preselected=$preselected picked=$picked hidden=${!scope.window.isVisible}")
    }

    @JvmStatic
    fun main(args: Array<String>) {
        StateHolder.options = listOf(ListItem(1, "Alpha"), ListItem(2, "Beta"))
        StateHolder.choices = listOf(OptionItem(1, "One"), OptionItem(2, "Two"))
        check("003") { scope, done -> ItemPickerDialog(Modifier.fillMaxSize(), done).DialogContent(scope) }
        check("004") { scope, done -> with(DialogWindowContent(Modifier.fillMaxSize(), done)) { scope.renderContent() } }
        exitProcess(0)
    }
}
