package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.tree.TreeScope
import org.lorvenor.api.wrappers.WInterface

/**
 * Tree content that adds one leaf for every child interface matching the search tag,
 * optionally restricted to visible interfaces.
 */
internal class InterfaceLeafContent(
    val interfaces: List<WInterface>,
    val onlyVisible: Boolean,
    val matcher: WidgetTreeRenderer,
    val tag: String,
    val groupIndex: Int,
    val parent: WInterface
) : (TreeScope, Composer, Int) -> Unit {
    @Composable
    fun TreeScope.renderLeaves() {
        for (wi in interfaces) {
            if (onlyVisible && !wi.isVisible) continue
            if (WidgetTreeRenderer.matchesSearchStatic(matcher, wi, tag)) {
                Leaf("$groupIndex${parent.index}${wi.index}")
            }
        }
    }

    override fun invoke(scope: TreeScope, composer: Composer, changed: Int) {
        // Runs the composable body with the composer passed through the lowered function type.
        val content: @Composable TreeScope.() -> Unit = { renderLeaves() }
        (content as ComposableLambda).invoke(scope, composer, changed)
    }
}
