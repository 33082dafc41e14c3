package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.tree.TreeScope
import org.lorvenor.api.wrappers.WInterface

// The widget calls as 004's inspector writes them, over WidgetQuery (child and component are 003's too).
fun WidgetQuery.rootIndexes(): List<Int> = getVisibleIndices()
fun WidgetQuery.children(group: Int): List<WInterface> = getComponents(group)
val ClientContext.interfaceStore: WidgetQuery get() = WidgetQuery(this)
fun WidgetQuery.loadedAt(group: Int): List<WInterface> = getComponents(group)

/** A branch whose children come as a lowered composable (004's InterfaceLeafContent). */
@Composable
fun TreeScope.Branch(content: String, children: TreeScope.(Composer, Int) -> Unit) =
    Branch(content) { children(this, currentComposer, 0) }
