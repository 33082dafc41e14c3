package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.tree.TreeScope
import org.lorvenor.api.wrappers.WInterface

// The context's widget calls as the inspector (InterfaceTreePanel) writes them, over WidgetQuery.
fun ClientContext.interfaces(): WidgetQuery = interfaces
fun WidgetQuery.interfaceIds(): List<Int> = getVisibleIndices()
fun WidgetQuery.components(group: Int): List<WInterface> = getComponents(group)
fun WidgetQuery.getChild(group: Int, component: Int): WInterface? = getComponent(group, component)
fun WidgetQuery.getComponent(group: Int, component: Int, child: Int): WInterface? =
    getChildComponent(group, component, child)

/** The accent colour. */
val accentColor: Color get() = Theme.accent

/**
 * One group's widgets under its branch: hidden ones are
 * skipped when [visibleOnly] is set, the filter [search] always applies, and a widget with
 * children is a branch of their leaves.
 */
@Composable
internal fun TreeScope.BranchContent(state: InterfaceTreePanel, id: Int, visibleOnly: Boolean, search: String) {
    for (wi in state.context.interfaces().components(id)) {
        if (visibleOnly && !wi.isVisible || !InterfaceTreePanel.matchesWidget(state, wi, search)) continue
        if (wi.children.isEmpty()) Leaf("$id${wi.index}")
        else Branch("$id${wi.index}") { InterfaceTreeRenderer(wi.children, visibleOnly, state, search, id, wi) }
    }
}
