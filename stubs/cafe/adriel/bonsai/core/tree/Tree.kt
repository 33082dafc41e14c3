/* Stand-in for the Bonsai tree view (cafe.adriel.bonsai, not served by any registry): a small working
   tree with only the members the tool windows call. Own code. */
package cafe.adriel.bonsai.core.tree

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import cafe.adriel.bonsai.core.node.Node

/** Expansion and selection of a tree, by node key; kept across recompositions. */
class TreeState {
    val expanded = mutableStateOf(setOf<String>())
    val selected = mutableStateOf(setOf<String>())
}

/** Where [cafe.adriel.bonsai.core.node.Branch] and [cafe.adriel.bonsai.core.node.Leaf] add their nodes. */
class TreeScope(val nodeState: TreeState, val parentNode: Node<*>?, val nodeList: MutableList<Node<*>>)

/** The nodes of a tree in display order, with operations on their expansion and selection. */
class Tree<T>(private val state: TreeState, val nodes: List<Node<T>>) {
    /** The nodes whose ancestors are all expanded. */
    val visibleNodes: List<Node<T>> get() = nodes.filter { n -> generateSequence(n.parent) { it.parent }.all { it.isExpanded } }

    fun expandRoot() { nodes.filter { it.depth == 0 }.forEach { expandNode(it) } }
    fun expandNode(node: Node<T>) { state.expanded.value += node.key }
    fun toggleExpansion(node: Node<T>) {
        state.expanded.value = if (node.isExpanded) state.expanded.value - node.key else state.expanded.value + node.key
    }
    fun collapseAll() { state.expanded.value = emptySet() }
    fun selectNode(node: Node<T>) { state.selected.value += node.key }
    fun toggleSelection(node: Node<T>) {
        state.selected.value = if (node.isSelected) state.selected.value - node.key else state.selected.value + node.key
    }
    fun clearSelection() { state.selected.value = emptySet() }
}

/** Builds a tree from the [content]'s branches and leaves. */
@Suppress("UNCHECKED_CAST")
@Composable
fun <T> Tree(content: @Composable TreeScope.() -> Unit): Tree<T> {
    val state = remember { TreeState() }
    val nodes = mutableListOf<Node<*>>()
    TreeScope(state, null, nodes).content()
    return Tree(state, nodes as List<Node<T>>)
}
