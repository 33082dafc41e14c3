/* Stand-in for the Bonsai tree view (cafe.adriel.bonsai, not served by any registry): nodes. Own code. */
package cafe.adriel.bonsai.core.node

import androidx.compose.runtime.Composable
import cafe.adriel.bonsai.core.tree.TreeScope
import cafe.adriel.bonsai.core.tree.TreeState

/** One row of a tree: its [content], its place and whether it is expanded or selected. */
sealed class Node<T>(val content: T, val parent: Node<*>?, private val state: TreeState, val name: String = content.toString()) {
    val depth: Int get() = if (parent == null) 0 else parent.depth + 1
    /** Unique within a tree: the path of contents from the root. */
    val key: String = (parent?.key ?: "") + "/" + content
    val isExpanded: Boolean get() = key in state.expanded.value
    val isSelected: Boolean get() = key in state.selected.value
}

class LeafNode<T>(content: T, parent: Node<*>?, state: TreeState, name: String = content.toString()) :
    Node<T>(content, parent, state, name)

class BranchNode<T>(content: T, parent: Node<*>?, state: TreeState) : Node<T>(content, parent, state)

/** Adds a branch whose children the [children] block adds. */
@Composable
fun <T> TreeScope.Branch(content: T, children: @Composable TreeScope.() -> Unit = {}) {
    val node = BranchNode(content, parentNode, nodeState)
    nodeList += node
    TreeScope(nodeState, node, nodeList).children()
}

/** Adds a leaf, shown as [name]. */
@Composable
fun <T> TreeScope.Leaf(content: T, name: String = content.toString()) {
    nodeList += LeafNode(content, parentNode, nodeState, name)
}
