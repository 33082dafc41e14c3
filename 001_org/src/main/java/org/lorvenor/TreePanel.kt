/*
 * Builds a Compose screen that shows a Bonsai tree of interface nodes from an InterfaceTreeView
 * next to a details list for the chosen node. RenderContent keeps all UI state in remembered
 * MutableState holders and passes them to the companion's handlers, which change those holders,
 * the tree and the source's selection, so Compose recomposes. A checkbox change or a query edit
 * recomputes the roots through findRoots, clears and collapses the tree, and drops the selected
 * interface both locally and on the source through setSelected. Refresh recomputes the roots but
 * keeps the current selection. Some labels come from decodeString, which decodes entries of a
 * packed segment table on first use and caches them per slot.
 */
package org.lorvenor

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp

import cafe.adriel.bonsai.core.Bonsai
import cafe.adriel.bonsai.core.BonsaiStyle
import cafe.adriel.bonsai.core.node.Node
import cafe.adriel.bonsai.core.tree.Tree

import org.lorvenor.api.wrappers.WInterface

/**
 * Screen content: a Bonsai tree of interfaces on the left, and on the right
 * the refresh/filter controls above a list describing the selected interface.
 */
internal class TreePanel(private val source: InterfaceTreeView) {
    /**
     * Lays out the panel, with the tree taking 0.3 of the row width and the controls and details
     * list taking 0.7, and wires each control to a companion handler that receives the state
     * holders it needs.
     */
    @Composable
    fun RenderContent(values: PaddingValues) {
        // Index of the selected node, parsed from its content; -1 means no numeric selection and
        // is the starting value.
        val selectedIndex = remember { mutableStateOf(-1) }
        // Interface parsed from the clicked node; null when nothing is selected, and this null
        // also empties the details list.
        val interfaceItem = remember { mutableStateOf<WInterface?>(null) }
        val isChecked = remember { mutableStateOf(false) }
        val text = remember { mutableStateOf("") }
        // remember runs findRoots only on the first composition, using the initial unchecked flag
        // and empty query; after that, only the handlers replace this list.
        val nodes = remember {
            mutableStateOf(
                InterfaceTreeView.findRoots(source, isChecked.value, text.value)
            )
        }

        // The tree is rebuilt from nodes, text and isChecked on every recomposition of this Row,
        // and expandRoot runs each time, so the root is always shown expanded after any state
        // change.
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
            content = {
                val tree = InterfaceTreeView.buildTreeWith(
                    source,
                    nodes.value,
                    text.value,
                    isChecked.value,
                )
                tree.expandRoot()
                val toggleTint = ColorFilter.tint(Color.White)
                val nodeTextStyle = TextStyle(color = Color.White)
                val nodeSpacing = PaddingValues(0.dp, 0.dp)
                Bonsai(
                    tree = tree,
                    modifier = Modifier.weight(0.3f).fillMaxHeight(),
                    onClick = {
                        onNodeSelected(
                            tree = tree,
                            selectedIndex = selectedIndex,
                            selectedInterface = interfaceItem,
                            treeView = source,
                            node = it,
                        )
                    },
                    style = BonsaiStyle(
                        toggleIconColorFilter = toggleTint,
                        nodePadding = nodeSpacing,
                        nodeNameTextStyle = nodeTextStyle,
                    ),
                )

                Column(
                    modifier = Modifier.weight(0.7f).fillMaxHeight(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                    content = {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceAround,
                            verticalAlignment = Alignment.CenterVertically,
                            content = {
                                TextButton(
                                    onClick = {
                                        refreshResult(
                                            roots = nodes,
                                            treeView = source,
                                            visibleOnly = isChecked,
                                            query = text,
                                            selectedInterface = interfaceItem,
                                        )
                                    },
                                    colors = ButtonDefaults.textButtonColors(backgroundColor = Theme.contentColor()),
                                    content = { Text("Refresh") },
                                )
                                Checkbox(
                                    checked = isChecked.value,
                                    onCheckedChange = {
                                        onCheckedChange(
                                            visibleOnly = isChecked,
                                            selectedInterface = interfaceItem,
                                            treeView = source,
                                            roots = nodes,
                                            query = text,
                                            tree = tree,
                                            checked = it,
                                        )
                                    },
                                    colors = CheckboxDefaults.colors(checkedColor = Theme.contentColor()),
                                )
                                Text(
                                    text = decodeString(-26991, 3989),
                                    color = Color.White,
                                )
                                TextField(
                                    value = text.value,
                                    onValueChange = {
                                        onQueryChanged(
                                            query = text,
                                            tree = tree,
                                            selectedInterface = interfaceItem,
                                            treeView = source,
                                            roots = nodes,
                                            visibleOnly = isChecked,
                                            newQuery = it,
                                        )
                                    },
                                    label = null,
                                    colors = TextFieldDefaults.textFieldColors(
                                        textColor = Color.White,
                                        cursorColor = Theme.contentColor(),
                                        focusedIndicatorColor = Theme.contentColor(),
                                        unfocusedIndicatorColor = Color.White,
                                        focusedLabelColor = Theme.contentColor(),
                                        unfocusedLabelColor = Color.White,
                                    ),
                                )
                            },
                        )
                        LazyColumn(
                            content = {
                                buildTreeList(
                                    treeView = source,
                                    selectedIndex = selectedIndex,
                                    interfaceItem = interfaceItem,
                                    scope = this,
                                )
                            },
                        )
                    },
                )
            },
        )

    }

    /**
     * Holds the string tables and the event handlers; the handlers keep no state of their own and
     * work only on the holders and tree passed in.
     */
    internal companion object {
        /**
         * Seven masks, applied to character positions in a cycle of index % 7 while segments are
         * unpacked.
         */
        private val segmentMasks = intArrayOf(19, 22, 6, 123, 104, 30, 56)

        /**
         * Lazy cache kept parallel to encodedSegments; decodeString fills a slot the first time it
         * decodes it.
         */
        private val decodedSegments: Array<String?> = arrayOfNulls<String>(28)

        // Unpacks the two blocks of length-prefixed segments, each block with its own key.
        private val encodedSegments: Array<String?> = arrayOfNulls<String>(28).also { table ->
            var count = 0
            // Each Triple holds a blob, the length of its first segment and the block key. count
            // is not reset between blocks, so the second block's segments go in the slots after
            // the first block's. More than 28 segments in total would overflow the table.
            for ((blob, firstLength, key) in listOf(Triple("", 13, 19), Triple("", 6, 118))) {
                var length = firstLength
                var offset = 0
                // A blob of length zero contributes no segments and leaves its slots null.
                if (blob.length > 0)
                while (true) {
                    // Segments are read back to back: a first length of 13 takes chars 0 to 12,
                    // then the char at offset 13 gives the next length and reading continues at
                    // offset 14.
                    val chars = blob.substring(offset, offset + length).toCharArray()
                    var index = 0
                    do {
                        // The mask depends only on the position inside the segment, so position 8
                        // reuses segmentMasks[1] and each segment restarts the cycle at
                        // segmentMasks[0].
                        chars[index] = (chars[index].code xor (key xor segmentMasks[index % 7])).toChar()
                        index++
                    } while (index < chars.size)
                    table[count++] = String(chars).intern()
                    offset += length
                    // The loop stops as soon as a segment ends exactly at the blob's end, so a
                    // length prefix is read only when more data follows.
                    if (offset >= blob.length) break
                    length = blob[offset].code
                    offset++
                }
            }
        }

        /**
         * 256 entries, indexed by the low byte of a segment's first char; the value found is the
         * seed subtracted from both halves of the decode key.
         */
        private val segmentShifts = intArrayOf(
            180, 142, 249, 109, 202, 3, 191, 27, 156, 157, 67, 226, 245, 155, 26, 192,
            139, 215, 2, 63, 99, 46, 171, 218, 71, 121, 231, 40, 251, 6, 18, 176,
            42, 172, 85, 190, 25, 163, 110, 50, 123, 150, 81, 21, 162, 36, 149, 56,
            87, 97, 213, 11, 140, 130, 106, 159, 55, 96, 203, 78, 233, 235, 252, 129,
            225, 128, 91, 174, 115, 208, 241, 198, 236, 28, 119, 116, 93, 51, 148, 35,
            88, 138, 133, 4, 14, 134, 223, 20, 86, 39, 242, 161, 224, 183, 194, 238,
            38, 210, 29, 232, 77, 189, 199, 154, 166, 182, 59, 240, 168, 227, 34, 0,
            181, 113, 125, 33, 95, 141, 31, 212, 107, 19, 196, 153, 32, 186, 37, 127,
            151, 23, 177, 230, 62, 237, 1, 112, 253, 248, 114, 220, 68, 12, 219, 243,
            66, 120, 188, 132, 209, 9, 170, 175, 214, 111, 100, 146, 61, 24, 98, 84,
            64, 117, 167, 54, 49, 247, 22, 92, 69, 206, 102, 124, 104, 13, 118, 234,
            136, 8, 165, 216, 89, 126, 47, 41, 76, 83, 58, 178, 201, 90, 48, 187,
            80, 30, 204, 15, 185, 101, 75, 164, 137, 244, 16, 246, 228, 184, 44, 10,
            145, 255, 221, 57, 250, 72, 105, 222, 43, 7, 82, 108, 17, 179, 193, 144,
            169, 200, 197, 207, 45, 211, 131, 217, 79, 122, 135, 65, 205, 73, 254, 103,
            173, 147, 195, 5, 158, 70, 74, 60, 160, 94, 143, 52, 152, 229, 239, 53,
        )

        // Decodes the packed string at the slot selected by id, caching the result.
        private fun decodeString(id: Int, key: Int): String {
            // The id is mapped to a table index by XOR and a 16-bit mask, so id -26985 gives slot
            // 0. A result of 28 or more would throw rather than return.
            val slot = (id xor -26985) and 0xFFFF
            // A slot left unfilled by the unpacking step returns at once and is never cached.
            if (encodedSegments[slot] == null) return ""
            if (decodedSegments[slot] == null) {
                val chars = encodedSegments[slot]!!.toCharArray()
                // The key's low byte starts the stream for even positions, and its second byte
                // (code, below) starts the stream for odd positions. For key 0x1234 these are 0x34
                // and 0x12, each reduced by the seed.
                val lowKey = key and 0xFF
                val seed = segmentShifts[chars[0].code and 0xFF]
                var evenKey = lowKey - seed
                // Brings a negative difference back into 0..255, e.g. 0x34 - 100 = -48 becomes
                // 208.
                if (evenKey < 0) {
                    evenKey += 256
                }
                var code = (key and 0xFFFF) ushr 8
                var oddKey = code - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                var index = 0
                while (true) {
                    if (index >= chars.size) break
                    // Even and odd positions use separate running keys, so each decoded char
                    // depends only on earlier decoded chars of the same parity.
                    if (index % 2 == 0) {
                        chars[index] = (chars[index].code xor evenKey).toChar()
                        code = chars[index].code
                        // Rotates the 8-bit key right by 3 and XORs in the char just decoded; e.g.
                        // a key of 1 rotates to 32 before the XOR.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor code) and 255
                    } else {
                        chars[index] = (chars[index].code xor oddKey).toChar()
                        code = chars[index].code
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor code) and 255
                    }
                    index++
                }
                // The cache ignores the key, so whichever key first decodes a slot decides the
                // cached text for every later call.
                decodedSegments[slot] = String(chars).intern()
            }
            return decodedSegments[slot]!!
        }

        /**
         * Handles a tree click: clicking the selected node clears the selection, while clicking
         * any other node makes it the only selection and loads its interface.
         */
        private fun onNodeSelected(
            tree: Tree<String>,
            selectedIndex: MutableState<Int>,
            selectedInterface: MutableState<WInterface?>,
            treeView: InterfaceTreeView,
            node: Node<String>,
        ) {
            // A node whose content matches this decoded label is ignored and changes no state.
            if (node.content == decodeString(-27006, 3045)) {
                return
            }
            // The second click on a node toggles its expansion, clears both the local and the
            // source selection, and leaves selectedIndex as it was.
            if (node.isSelected) {
                tree.clearSelection()
                selectedInterface.value = null
                tree.toggleExpansion(node)
                InterfaceTreeView.setSelected(treeView, null)
            } else {
                // clearSelection comes before selectNode, so at most one node is selected after
                // the click.
                tree.clearSelection()
                tree.selectNode(node)
                tree.expandNode(node)
                selectedIndex.value = if (node.content.contains("")) -1 else Integer.parseInt(node.content)
                // The same parsed interface is stored locally for the details list and passed to
                // the source through setSelected, so the two stay in step.
                selectedInterface.value = InterfaceTreeView.parseInterfaceWith(treeView, node.content)
                InterfaceTreeView.setSelected(treeView, selectedInterface.value)
            }
        }

        /**
         * Reruns findRoots with the current filter and query, but, unlike the other handlers, does
         * not collapse the tree or drop the selection.
         */
        private fun refreshResult(
            roots: MutableState<List<Int>>,
            treeView: InterfaceTreeView,
            visibleOnly: MutableState<Boolean>,
            query: MutableState<String>,
            selectedInterface: MutableState<WInterface?>,
        ) {
            roots.value = InterfaceTreeView.findRoots(treeView, visibleOnly.value, query.value)
            // With nothing selected, only the roots change.
            val iface = selectedInterface.value ?: return
            // reassign so the details list recomposes with the refreshed data
            selectedInterface.value = null
            selectedInterface.value = iface
        }

        /**
         * Applies the visible-only filter: it stores the flag, rebuilds the roots with the new
         * value, and then resets tree and selection because old nodes may no longer exist.
         */
        private fun onCheckedChange(
            visibleOnly: MutableState<Boolean>,
            selectedInterface: MutableState<WInterface?>,
            treeView: InterfaceTreeView,
            roots: MutableState<List<Int>>,
            query: MutableState<String>,
            tree: Tree<String>,
            checked: Boolean,
        ) {
            visibleOnly.value = checked
            // Uses the checked argument directly rather than reading it back from visibleOnly.
            roots.value = InterfaceTreeView.findRoots(treeView, checked, query.value)
            tree.clearSelection()
            // Collapsing and clearing here only affects the current tree object; the next
            // recomposition builds a new tree from the new roots.
            tree.collapseAll()
            selectedInterface.value = null
            InterfaceTreeView.setSelected(treeView, null)
        }

        /**
         * Same reset as onCheckedChange, but for the search text; the roots are recomputed last,
         * from newQuery and the current visible-only flag.
         */
        private fun onQueryChanged(
            query: MutableState<String>,
            tree: Tree<String>,
            selectedInterface: MutableState<WInterface?>,
            treeView: InterfaceTreeView,
            roots: MutableState<List<Int>>,
            visibleOnly: MutableState<Boolean>,
            newQuery: String,
        ) {
            query.value = newQuery
            tree.clearSelection()
            tree.collapseAll()
            selectedInterface.value = null
            // Clears the source's selection so it does not keep an interface that the new query
            // may hide.
            InterfaceTreeView.setSelected(treeView, null)
            roots.value = InterfaceTreeView.findRoots(treeView, visibleOnly.value, newQuery)
        }

        /**
         * Fills the details LazyColumn with one item per entry that describeWith returns for the
         * current index and interface.
         */
        private fun buildTreeList(
            treeView: InterfaceTreeView,
            selectedIndex: MutableState<Int>,
            interfaceItem: MutableState<WInterface?>,
            scope: LazyListScope,
        ) {
            val describe = InterfaceTreeView.describeWith(treeView, selectedIndex.value, interfaceItem.value)
            // No item keys are given (null), so rows are matched by position, and each row's
            // content type and content come from the describe list.
            scope.items(describe.size, null, TreeItemContentType(LazyKeys.itemKey, describe), TreeRowContent(describe))
        }
    }

}
