package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.tree.TreeScope

internal class BranchListContent(
    private val branchIds: List<Int>,
    private val model: InterfaceTreeView,
    private val checkVisible: Boolean,
    private val filterText: String,
) {
    @Composable
    fun renderBranches(scope: TreeScope) {
        branchIds.forEach { id ->
            scope.Branch(id.toString()) {
                InterfaceTreeRenderer(
                    owner = model,
                    groupIndex = id,
                    checkVisible = checkVisible,
                    filterText = filterText,
                ).renderTree(this)
            }
        }
    }
}
