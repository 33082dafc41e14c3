package org.lorvenor

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.graphics.toComposeImageBitmap
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.window.DialogWindowScope
import cafe.adriel.bonsai.core.Bonsai
import cafe.adriel.bonsai.core.tree.Tree
import cafe.adriel.bonsai.core.tree.TreeScope
import java.awt.Rectangle
import javax.swing.SwingUtilities
import kotlin.system.exitProcess
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/** The other parts' copies of the tool windows, in the build under their own names. */
class CopiesTest {
    // Group 1 holds a visible widget with one child and a hidden widget.
    private val context = object : ClientContext {
        val state = ClientWidgetState().apply {
            val bag = WidgetData(true, WidgetData(true).with("text", "Coins")).with("name", "Inventory")
                .with("bounds", Rectangle(10, 10, 30, 20))
            widgetTable = WidgetTable(arrayOf(null, arrayOf(bag, WidgetData(false).with("name", "Hidden"))))
            groupVisibility = booleanArrayOf(false, true)
        }
        override val logger = Logger {}
        override val callbacks = Callbacks()
        override fun getClientInfo() = state
    }

    @Test
    fun everyInspectorCopyListsTheOpenGroupsAndFiltersThem() {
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
    fun inspectorCopysRefreshLabelStandsOutFromItsButton() {
        val ui = Scene(900, 600) { WidgetTreePanel(WidgetTreeRenderer(context))(PaddingValues()) }
        val b = ui.nodes().first { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == "Refresh" } }.boundsInRoot
        val px = ui.scene.render().toComposeImageBitmap().toPixelMap()
        assertTrue((b.left.toInt() until b.right.toInt()).any { x -> (b.top.toInt() until b.bottom.toInt()).any { px[x, it].red > 0.9f } })
    }

    @Test
    fun everyCopysTreeBodyAndRenderersBuildTheGroupsTree() {
        val p2 = InterfaceTreePanel(context)
        val p3 = InterfaceInspector(context)
        val p4 = WidgetTreeRenderer(context)
        fun tree(body: @Composable TreeScope.() -> Unit): List<String> = Scene(400, 600) {
            val t = Tree<String>(body)
            t.nodes.forEach { t.expandNode(it) }
            Bonsai(t)
        }.texts()
        // The tree-root bodies: group 1 and its widgets (004 names them).
        assertTrue(tree { TreeNodeContent(p2, listOf(1), "", false)(this, currentComposer, 0) }.containsAll(listOf("1", "10", "11")))
        assertTrue(tree { with(TreeItemContent(p3, listOf(1), "", false)) { renderItem() } }.containsAll(listOf("1", "10", "11")))
        assertTrue(tree { TreeNodeRenderer(p4, listOf(1), "", false).renderNode(this) }.containsAll(listOf("1", "Inventory", "Hidden")))
        // The group renderers: a widget with children is a branch of their leaves.
        val groups = listOf<@Composable TreeScope.() -> Unit>(
            { TreeContent(p4, 1, false, "")(this) },
            { WidgetGroupRenderer(p3, 1, false, "")(this) },
            { with(BranchRenderer(listOf(1), p2, false, "")) { renderBranches() } },
        )
        for (group in groups) assertTrue(tree(group).containsAll(listOf("10", "100", "11")))
    }

    @Test
    fun copyDialogsPreselectTheMatchingChoiceAndReturnBoth() {
        val out = underDisplay("org.lorvenor.CopyDialogsCheck")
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
        // A failure ends the process too: the dialog's window would keep it alive.
        try {
            check("003") { scope, done -> ItemPickerDialog(Modifier.fillMaxSize(), done).DialogContent(scope) }
            check("004") { scope, done -> with(DialogWindowContent(Modifier.fillMaxSize(), done)) { scope.renderContent() } }
        } catch (e: Throwable) {
            e.printStackTrace()
            exitProcess(1)
        }
        exitProcess(0)
    }
}
