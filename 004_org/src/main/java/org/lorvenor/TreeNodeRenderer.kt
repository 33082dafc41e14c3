/*
 * Holds the arguments for one tree node so that it can be drawn later as a composable inside a
 * TreeScope.
 */
package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.tree.TreeScope

internal class TreeNodeRenderer(
    private val renderer: WidgetTreeRenderer,
    private val indices: List<Int>,
    private val label: String,
    private val expanded: Boolean
) {

    @Composable
    fun renderNode(scope: TreeScope) {
        // Passes the stored values unchanged and adds only the scope the caller supplies.
        WidgetTreeRenderer.renderNodesStatic(renderer, scope, indices, label, expanded)
    }
}
