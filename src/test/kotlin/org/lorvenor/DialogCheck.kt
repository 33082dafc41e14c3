package org.lorvenor

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.awt.ComposeDialog
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.window.DialogWindowScope
import javax.swing.SwingUtilities
import kotlin.system.exitProcess

/** Run under a display (ToolWindowsTest starts it under xvfb-run): the dialog's scope needs a real window. */
fun main() = try {
    checkDialog()
} catch (e: Throwable) {
    // A failure ends the process too: the dialog's window would keep it alive.
    e.printStackTrace()
    exitProcess(1)
}

private fun checkDialog() {
    StateHolder.options = listOf(ListItem(1, "Alpha"), ListItem(2, "Beta"))
    StateHolder.choices = listOf(OptionItem(1, "One"), OptionItem(2, "Two"))
    lateinit var dialog: ComposeDialog
    SwingUtilities.invokeAndWait { dialog = ComposeDialog().apply { isVisible = true } }
    val scope = object : DialogWindowScope { override val window = dialog }
    var picked = ""
    val ui = Scene(500, 400) { SelectionDialogContent(Modifier.fillMaxSize()) { o, c -> picked = "${o?.name} ${c?.name}" }(scope) }
    ui.waitFor { ui.nodes().count { SemanticsActions.OnClick in it.config } == 3 }
    ui.click(index = 0)
    ui.click("Beta")
    val button = ui.nodes().first { it.config.getOrNull(SemanticsProperties.Role) == Role.Button }
    println("preselected=${"Two" in ui.texts()}")
    button.config[SemanticsActions.OnClick].action!!()
    println("picked=$picked hidden=${!scope.window.isVisible}")
    exitProcess(0)
}
