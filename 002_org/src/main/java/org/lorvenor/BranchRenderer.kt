/*
 * Renders one Bonsai tree branch per id in branchIds, each named by its id and filled by
 * BranchContent with the shared panel, visibility flag and search text.
 */
package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.tree.TreeScope

internal class BranchRenderer(
    private val branchIds: List<Int>,
    private val inspectorPanel: InterfaceTreePanel,
    private val visibleOnly: Boolean,
    private val search: String,
) {

    @Composable
    fun TreeScope.renderBranches() {
        // Branches appear in list order; an empty list adds nothing to the tree.
        branchIds.forEach { branchId ->
            Branch(branchId.toString()) {
                BranchContent(
                    state = inspectorPanel,
                    id = branchId,
                    visibleOnly = visibleOnly,
                    search = search,
                )
            }
        }
    }
}
