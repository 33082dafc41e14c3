package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.tree.TreeScope
import org.lorvenor.api.wrappers.WInterface

/** Renders a leaf for each interface that passes the visibility and filter checks. */
class InterfaceLeafRenderer(
    private val interfaces: List<WInterface>,
    private val onlyVisible: Boolean,
    private val resolver: InterfaceInspector,
    private val tag: String,
    private val baseIndex: Int,
    private val parent: WInterface,
) {
    @Composable
    fun TreeScope.renderLeaves() {
        interfaces.forEach { wi ->
            if (onlyVisible && !wi.isVisible) return@forEach
            if (!resolver.matchesFilterFor(wi, tag)) return@forEach
            Leaf(baseIndex.toString() + "" + parent.index + "" + wi.index)
        }
    }
}
