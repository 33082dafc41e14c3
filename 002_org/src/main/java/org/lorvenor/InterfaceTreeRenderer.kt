package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.tree.TreeScope
import org.lorvenor.api.wrappers.WInterface

/**
 * Emits one [Leaf] per child of [parent] that passes the visibility check
 * (when [checkVisible] is set) and matches [query] through [filter].
 * The leaf's content is the prefix, the parent's index and the child's index
 * joined together.
 */
@Composable
@Suppress("FunctionNaming")
internal fun TreeScope.InterfaceTreeRenderer(
    interfaces: List<WInterface>,
    checkVisible: Boolean,
    filter: InterfaceTreePanel,
    query: String,
    idPrefix: Int,
    parent: WInterface,
) {
    for (child in interfaces) {
        if (!checkVisible || child.isVisible()) {
            val matchesSelf = InterfaceTreePanel.matchesWidget(filter, child, query)
            if (matchesSelf) {
                Leaf(idPrefix.toString() + "" + parent.index + "" + child.index)
            }
        }
    }
}
