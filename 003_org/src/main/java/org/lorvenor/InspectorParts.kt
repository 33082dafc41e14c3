package org.lorvenor

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.TextStyle
import cafe.adriel.bonsai.core.BonsaiStyle
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.tree.TreeScope
import org.lorvenor.api.wrappers.WInterface

// The widget calls as the inspectors write them, over WidgetQuery: a child is a group's
// widget, a component a widget's child.
fun WidgetQuery.roots(): List<Int> = getVisibleIndices()
fun WidgetQuery.child(group: Int, component: Int): WInterface = getComponent(group, component)!!
fun WidgetQuery.component(group: Int, component: Int, child: Int): WInterface =
    getChildComponent(group, component, child)!!

/** The widget groups by index: `state.selected[group]`. */
val ScriptState.selected: WidgetQuery get() = WidgetQuery(this)
operator fun WidgetQuery.get(group: Int): List<WInterface> = getComponents(group)

/** A tree style by the parameter names [TreeScreen] passes. */
fun BonsaiStyle(iconColorFilter: ColorFilter?, contentPadding: PaddingValues, textStyle: TextStyle): BonsaiStyle =
    BonsaiStyle(toggleIconColorFilter = iconColorFilter, nodePadding = contentPadding, nodeNameTextStyle = textStyle)

/**
 * The leaf renderer (like the InterfaceLeafRenderer class): a leaf for each child of [parentWidget] that passes the
 * visibility check (when [hideInvisible] is set) and matches [filter].
 */
fun InterfaceLeafRenderer(
    children: List<WInterface>,
    parentWidget: WInterface,
    hideInvisible: Boolean,
    host: InterfaceInspector,
    filter: String,
    parentComponentId: Int,
): @Composable (TreeScope) -> Unit = { scope ->
    for (child in children) {
        if (hideInvisible && !child.isVisible || !host.matchesFilterFor(child, filter)) continue
        scope.Leaf("$parentComponentId${parentWidget.index}${child.index}")
    }
}
