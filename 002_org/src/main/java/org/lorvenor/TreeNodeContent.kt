package org.lorvenor

import androidx.compose.runtime.Composer
import cafe.adriel.bonsai.core.tree.TreeScope

internal class TreeNodeContent(
    private val renderer: InterfaceTreePanel,
    private val indices: List<Int>,
    private val title: String,
    private val expanded: Boolean,
) : Function3<TreeScope, Composer, Int, Unit> {

    private fun TreeScope.render(composer: Composer, dirty: Int) {
        InterfaceTreePanel.composeBranchOf(renderer, this, indices, title, expanded, composer, 0x8040 or (0xe and dirty))
    }

    override fun invoke(p1: TreeScope, p2: Composer, p3: Int) {
        // Compose change tracking: mark the scope as changed or unchanged, then skip if nothing changed
        var dirty = p3
        if ((p3 and 0xe) == 0) {
            dirty = dirty or if (p2.changed(p1)) 4 else 2
        }
        if ((dirty and 0x5b) == 18 && p2.skipping) {
            p2.skipToGroupEnd()
        } else {
            p1.render(p2, dirty)
        }
    }
}
