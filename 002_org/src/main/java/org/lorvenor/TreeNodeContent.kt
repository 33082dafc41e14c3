/*
 * Supplies tree-scope content as a Compose function: invoke checks whether the scope changed, then
 * either skips the group or renders the branch through InterfaceTreePanel.composeBranchOf using
 * the stored constructor values.
 */
package org.lorvenor

import androidx.compose.runtime.Composer
import cafe.adriel.bonsai.core.tree.TreeScope

internal class TreeNodeContent(
    private val inspectorPanel: InterfaceTreePanel,
    private val indices: List<Int>,
    private val search: String,
    private val visibleOnly: Boolean,
) : Function3<TreeScope, Composer, Int, Unit> {

    private fun TreeScope.render(composer: Composer, dirty: Int) {
        InterfaceTreePanel.composeBranchOf(inspectorPanel, this, indices, search, visibleOnly, composer, 0x8040 or (0xe and dirty))
    }

    override fun invoke(scope: TreeScope, composer: Composer, changed: Int) {
        // Compose change tracking: mark the scope as changed or unchanged, then skip if nothing changed
        var dirty = changed
        if ((changed and 0xe) == 0) {
            dirty = dirty or if (composer.changed(scope)) 4 else 2
        }
        // With changed = 16 and an unchanged scope, dirty becomes 18, so a skipping composer jumps
        // to the group end.
        if ((dirty and 0x5b) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            scope.render(composer, dirty)
        }
    }
}
