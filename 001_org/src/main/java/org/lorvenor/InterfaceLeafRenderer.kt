/*
 * Emits one Bonsai leaf per child interface that passes the optional visibility filter and the
 * matcher's text test, keyed from prefix, parent index and child index.
 */
package org.lorvenor

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.tree.TreeScope
import org.lorvenor.api.wrappers.WInterface

internal class InterfaceLeafRenderer(
    val interfaces: List<WInterface>,
    val filterVisible: Boolean,
    val matcher: InterfaceMatcher,
    val filterText: String,
    val keyPrefix: Int,
    val parent: WInterface
): @Composable (TreeScope) -> Unit {
    @Composable
    override fun invoke(scope: TreeScope) {
        for(child in interfaces) {
            // Hidden children are skipped only when filterVisible is set.
            if(filterVisible && !child.isVisible) continue
            if(InterfaceMatcher.matches(matcher, child, filterText)) {
                // Numbers are joined without separators, so prefix 3, parent 12, child 4 give key
                // "3124".
                scope.Leaf(
                    keyPrefix.toString() + "" + parent.index + "" + child.index
                )
            }
        }
    }

    /**
     * Same rendering as invoke, callable by name.
     */
    @Composable
    fun renderTree(scope: TreeScope) = invoke(scope)
}
