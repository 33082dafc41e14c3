package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.tree.TreeScope
import org.lorvenor.api.wrappers.WInterface

/**
 * 004's tool-window base (its name there, BaseTreeRenderer, is also a flag holder's, so WidgetTreeRenderer
 * imports this class under it): the window's [label] is its title, [open] its open flag, [launchApp] opens it.
 */
abstract class WidgetTreeBase(override val context: ClientContext) : BaseTreePanel(context) {
    abstract val label: String
    override val title: String get() = label
    val open: MutableState<Boolean> get() = flag()

    abstract fun launchApp()

    override fun launch() = launchApp()
}

// The widget calls as 004's inspector writes them, over WidgetQuery (child and component are 003's too).
fun WidgetQuery.rootIndexes(): List<Int> = getVisibleIndices()
fun WidgetQuery.children(group: Int): List<WInterface> = getComponents(group)
val ClientContext.interfaceStore: WidgetQuery get() = WidgetQuery(this)
fun WidgetQuery.loadedAt(group: Int): List<WInterface> = getComponents(group)

// 004's names for the colours.
typealias ThemeColors = Theme
typealias Palette = Theme

/** A branch whose children come as a lowered composable (004's InterfaceLeafContent). */
@Composable
fun TreeScope.Branch(content: String, children: TreeScope.(Composer, Int) -> Unit) =
    Branch(content) { children(this, currentComposer, 0) }
