/*
 * Renders the widgets of one selected component into a Bonsai tree scope, skipping hidden widgets
 * when asked and any widget the host's filter rejects. A widget with children becomes a branch
 * whose contents InterfaceLeafRenderer fills using the same settings, while a widget without
 * children becomes a leaf.
 */
package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.tree.TreeScope

/** Renders one widget group of the inspector tree (as InterfaceTreeRenderer does): a branch for each widget with children, else a leaf. */
internal class WidgetGroupRenderer(
    private val host: InterfaceInspector,
    private val componentId: Int,
    private val hideInvisible: Boolean,
    private val filter: String,
) {
    @Composable
    operator fun invoke(scope: TreeScope) = renderTree(scope)

    @Composable
    private fun renderTree(scope: TreeScope) {
        // Walks the widgets that the host's selection state holds for this component id, in their
        // stored order.
        host.state.selected[componentId].forEach { groupWidget ->
            if (hideInvisible && !groupWidget.isVisible) return@forEach

            val include = host.matchesFilterFor(groupWidget, filter)
            if (!include) return@forEach

            val children = groupWidget.children
            val hasChildren = children.isNotEmpty()

            if (hasChildren) {
                // The node name joins the component id and the widget index as text: component 12
                // with index 3 gives "123".
                scope.Branch("$componentId${groupWidget.index}") {
                    InterfaceLeafRenderer(
                        children = children,
                        parentWidget = groupWidget,
                        hideInvisible = hideInvisible,
                        host = host,
                        filter = filter, parentComponentId = componentId,
                    )(this)
                }
            } else {
                scope.Leaf("$componentId${groupWidget.index}")
            }
        }
    }
}
