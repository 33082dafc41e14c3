package org.lorvenor

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.window.ApplicationScope
import androidx.compose.ui.window.Window
import org.lorvenor.api.wrappers.WInterface

// The tree panel and renderers call the inspector by these names: the model is InterfaceExplorer and its companion.
typealias InterfaceTreeView = InterfaceExplorer
typealias InterfaceMatcher = InterfaceExplorer

fun InterfaceExplorer.getContext(): ClientContext = context

// The context's widget calls the inspector makes, over WidgetQuery.
val ClientContext.interfaces: WidgetQuery get() = WidgetQuery(this)
fun ClientContext.getTree(): WidgetQuery = interfaces
fun WidgetQuery.rootIndices(): List<Int> = getVisibleIndices()
fun WidgetQuery.childrenOf(group: Int): List<WInterface> = getComponents(group)
fun WidgetQuery.getGroup(group: Int): List<WInterface> = getComponents(group)
fun WidgetQuery.interfaceAt(group: Int, component: Int): WInterface = getComponent(group, component)!!
fun WidgetQuery.interfaceAt(group: Int, component: Int, child: Int): WInterface =
    getChildComponent(group, component, child)!!

/** The inspector's window: the tree panel in a scaffold; closing it clears the open flag. */
@Composable
internal fun ApplicationScope.InspectorWindow(explorer: InterfaceExplorer) {
    Window(title = explorer.title, onCloseRequest = { explorer.flag().value = false; exitApplication() }) {
        Scaffold(Modifier.fillMaxSize(), backgroundColor = Theme.background) { TreePanel(explorer).RenderContent(it) }
    }
}

// The generated parts of TreePanel's `items(describe.size) { Text(describe[it]) }`.
internal object LazyKeys {
    val itemKey: (Any?) -> Any? = { null }
}

internal class TreeItemContentType(private val type: (Any?) -> Any?, private val rows: Array<String>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = type(rows[index])
}

internal fun TreeRowContent(rows: Array<String>): @Composable LazyItemScope.(Int) -> Unit =
    { index -> Text(rows[index], color = Color.White) }
