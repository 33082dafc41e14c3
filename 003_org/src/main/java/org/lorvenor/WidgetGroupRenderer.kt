package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.tree.TreeScope

/** 003's group renderer (001 InterfaceTreeRenderer); WidgetTreeRenderer is 004's whole inspector. */
internal class WidgetGroupRenderer(
    private val host: InterfaceInspector,
    private val componentId: Int,
    private val includeHidden: Boolean,
    private val filter: String,
) {
    @Composable
    operator fun invoke(scope: TreeScope) = renderTree(scope)

    @Composable
    private fun renderTree(scope: TreeScope) {
        host.state.selected[componentId].forEach { compIndex ->
            if (includeHidden && !compIndex.isVisible) return@forEach

            val include = host.matchesFilterFor(compIndex, filter)
            if (!include) return@forEach

            val children = compIndex.children
            val hasChildren = children.isNotEmpty()

            if (hasChildren) {
                scope.Branch("$componentId${compIndex.index}") {
                    InterfaceLeafRenderer(
                        children = children,
                        parentIndex = compIndex,
                        includeHidden = includeHidden,
                        host = host,
                        filter = filter, parentComponentId = componentId,
                    )(this)
                }
            } else {
                scope.Leaf("$componentId${compIndex.index}")
            }
        }
    }
}
