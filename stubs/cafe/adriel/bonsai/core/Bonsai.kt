/* Stand-in for the Bonsai tree view (cafe.adriel.bonsai, not served by any registry): the tree
   composable. Own code. */
package cafe.adriel.bonsai.core

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import cafe.adriel.bonsai.core.node.BranchNode
import cafe.adriel.bonsai.core.node.Node
import cafe.adriel.bonsai.core.tree.Tree

class BonsaiStyle(
    val toggleIconColorFilter: ColorFilter? = null,
    val nodePadding: PaddingValues = PaddingValues(4.dp),
    val nodeNameTextStyle: TextStyle = TextStyle.Default,
    val nodeSelectedBackgroundColor: Color = Color(0x33FFFFFF),
)

/**
 * Shows the [tree]'s visible nodes, indented by depth. A branch's arrow expands or collapses it;
 * a click on a row goes to [onClick] (by default it toggles the node's selection and expansion).
 */
@Composable
fun <T> Bonsai(
    tree: Tree<T>,
    modifier: Modifier = Modifier,
    onClick: ((Node<T>) -> Unit)? = null,
    style: BonsaiStyle = BonsaiStyle(),
) {
    LazyColumn(modifier) {
        val rows = tree.visibleNodes
        items(rows.size) { i ->
            val node = rows[i]
            Row(
                Modifier.fillMaxWidth()
                    .background(if (node.isSelected) style.nodeSelectedBackgroundColor else Color.Transparent)
                    .clickable { onClick?.invoke(node) ?: run { tree.toggleSelection(node); tree.toggleExpansion(node) } }
                    .padding(style.nodePadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Spacer(Modifier.width((16 * node.depth).dp))
                if (node is BranchNode) {
                    Image(
                        if (node.isExpanded) Icons.Filled.KeyboardArrowDown else Icons.Filled.KeyboardArrowRight,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp).clickable { tree.toggleExpansion(node) },
                        colorFilter = style.toggleIconColorFilter,
                    )
                } else {
                    Spacer(Modifier.width(20.dp))
                }
                Text(node.name, style = style.nodeNameTextStyle)
            }
        }
    }
}
