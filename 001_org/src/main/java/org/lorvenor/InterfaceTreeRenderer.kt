/*
 * Renders one group of interfaces from the owner's tree into a Bonsai tree scope, reading the
 * group afresh on each call. Each interface that passes the visibility and filter checks becomes a
 * branch when it has children, which InterfaceLeafRenderer then fills in, or a plain leaf
 * otherwise.
 */
package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.tree.TreeScope

internal class InterfaceTreeRenderer(
    private val owner: InterfaceTreeView,
    private val groupIndex: Int,
    private val checkVisible: Boolean,
    private val filterText: String
) {
    @Composable
    fun renderTree(scope: TreeScope) {
        val interfaces = owner.getContext().getTree().getGroup(groupIndex)
        for (wInterface in interfaces) {
            // Hidden interfaces are skipped only when visibility checking is on; the filter always applies.
            val canSeeInterface =
                (!checkVisible || wInterface.isVisible) && InterfaceTreeView.matches(owner, wInterface, filterText)
            if (canSeeInterface) {
                val children = wInterface.children
                if (children.isNotEmpty()) {
                    // The node key joins the group index and interface index as digits, so group 2
                    // with interface 5 gives "25".
                    scope.Branch("${groupIndex.toString()}${wInterface.index.toString()}") {
                        // Passes the same visibility flag and filter text down, so nested children
                        // are screened by the same rules as their parent.
                        InterfaceLeafRenderer(
                            children,
                            checkVisible,
                            owner,
                            filterText,
                            groupIndex,
                            wInterface
                        ).renderTree(this)
                    }
                } else {
                    scope.Leaf("${groupIndex.toString()}${wInterface.index.toString()}")
                }
            }
        }
    }
}
