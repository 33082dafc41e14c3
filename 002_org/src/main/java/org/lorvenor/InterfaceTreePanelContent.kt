/*
 * Builds a Compose inspector panel with a tree of interface ids on the left and, on the right, a
 * Refresh button, a filter checkbox, a search box and an attribute list. renderPanel keeps the
 * panel's state in remembered MutableState values and passes them to the private handlers. The
 * handlers write new ids into widgets through model.findMatchingIdsOf, and the tree is rebuilt
 * from those ids on the next recomposition. Selecting a node sets highlighted and wi, and
 * addListItems turns them into rows through model.describeOf. Some label texts come from the
 * companion, which decodes them once per slot and caches the result.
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
import androidx.compose.foundation.lazy.items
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

/** A tree panel (a second design of the inspector's window body), as a view of [InterfaceTreePanel]. */
class InterfaceTreePanelContent(val model: InterfaceTreePanel) {

    // Strings used by the panel are stored encoded and decoded on first use.
    private companion object {

        /**
         * Seven masks, cycled by character index within each chunk, so index 8 uses
         * CHUNK_MASKS[1]; the index restarts at 0 for every chunk.
         */
        private val CHUNK_MASKS = intArrayOf(18, 59, 104, 28, 67, 67, 49)

        /**
         * A table of 256 entries, indexed by the low byte of an encoded string's first character,
         * that gives the seed subtracted from both key bytes in decodeStringTP.
         */
        private val KEY_TABLE = intArrayOf(
            193, 29, 43, 21, 24, 198, 166, 143, 181, 215,
            184, 74, 27, 199, 57, 112, 80, 239, 65, 123,
            36, 246, 78, 118, 146, 98, 175, 95, 248, 200,
            35, 136, 135, 191, 162, 234, 38, 73, 33, 110,
            254, 100, 4, 196, 105, 222, 13, 51, 54, 124,
            83, 94, 32, 228, 177, 178, 26, 3, 10, 213,
            87, 88, 195, 238, 245, 47, 218, 61, 79, 202,
            92, 194, 58, 185, 111, 48, 126, 224, 15, 128,
            82, 163, 0, 72, 40, 121, 149, 169, 86, 142,
            106, 160, 208, 164, 168, 201, 45, 139, 155, 244,
            56, 150, 249, 120, 44, 183, 96, 145, 180, 252,
            104, 20, 159, 109, 8, 173, 17, 114, 140, 154,
            85, 237, 137, 165, 210, 172, 217, 129, 157, 84,
            190, 5, 71, 235, 115, 204, 212, 216, 170, 187,
            176, 203, 12, 141, 63, 231, 19, 179, 25, 125,
            186, 134, 138, 91, 90, 158, 49, 93, 60, 66,
            182, 119, 151, 2, 6, 99, 107, 7, 59, 236,
            30, 255, 41, 229, 69, 77, 253, 11, 18, 152,
            46, 205, 101, 70, 197, 42, 113, 220, 206, 251,
            67, 214, 76, 148, 232, 37, 14, 1, 22, 52,
            122, 131, 153, 243, 223, 34, 227, 242, 250, 117,
            64, 55, 68, 62, 189, 116, 192, 219, 127, 102,
            16, 230, 23, 156, 147, 53, 233, 174, 171, 50,
            167, 225, 133, 81, 108, 161, 241, 211, 132, 31,
            89, 75, 97, 226, 28, 144, 221, 9, 207, 188,
            240, 130, 39, 247, 103, 209
        )

        /**
         * Indexed by the slot that decodeStringTP computes; a null slot makes decodeStringTP
         * return at once without touching the cache.
         */
        private val encodedStrings: Array<String?>
        /**
         * A cache parallel to encodedStrings, so each slot is decoded at most once.
         */
        private val decodedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(28)
            // The second call starts at the count returned by the first, so the two batches fill
            // consecutive slots; together they must fit in the 28 entries or the writes go out of
            // bounds.
            val count = unpackStrings(strings, 0, "", 27, 73)
            unpackStrings(strings, count, "", 2, 87)
            encodedStrings = strings
            // Same size as encodedStrings so both arrays share slot numbers.
            decodedStrings = arrayOfNulls(28)
        }

        // Splits a packed string into length-prefixed chunks and unmasks each chunk.
        private fun unpackStrings(target: Array<String?>, start: Int, packed: String, firstLength: Int, key: Int): Int {
            // count is the next free slot in target and is returned so that calls can be chained.
            var count = start
            var position = 0
            var chunkLength = firstLength
            // The first chunk's length comes from firstLength; every later length is read from a
            // prefix character.
            if (packed.length > 0)
            while (true) {
                // substring throws if a length prefix runs past the end of packed.
                val chars = packed.substring(position, position + chunkLength).toCharArray()
                for (index in chars.indices) {
                    // Each character is XORed with key xor the mask for its position, so the same
                    // key gives a different mask at each of the seven positions.
                    chars[index] = (chars[index].code xor (key xor CHUNK_MASKS[index % 7])).toChar()
                }
                // Interning makes equal decoded strings share one instance.
                target[count++] = String(chars).intern()
                position += chunkLength
                if (position >= packed.length) {
                    return count
                }
                // The character after a chunk holds the next chunk's length and is skipped, not
                // decoded.
                chunkLength = packed[position].code
                position++
            }
            // Reached only when the loop did not run, so start comes back unchanged.
            return count
        }

        private fun decodeStringTP(index: Int, key: Int): String {
            // Maps the caller's index to a slot: 349 xor 0x150 gives 13, and 325 xor 0x150 gives
            // 21.
            val slot = (index xor 0x150) and 0xffff
            if (encodedStrings[slot] == null) return ""
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                val seed = KEY_TABLE[chars[0].code and 0xff]
                // The low byte of key minus seed, wrapped into 0..255; for key 8713 (0x2209) the
                // low byte is 9.
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                // Bits 8 to 15 of key minus seed; for 8713 that byte is 34, and for -24167 masked
                // to 41369 (0xA199) it is 161.
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions each use their own running key. After each character, the
                // key is rotated right by 3 within 8 bits and XORed with the decoded character, so
                // the characters must be decoded in order.
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                    }
                }
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }

    @Composable
    fun renderPanel(paddings: PaddingValues) {
        // Holds the numeric id of the selected node, or -1 when none.
        val highlighted = remember {
            mutableStateOf(-1)
        }

        // Holds the selected interface, or null when nothing is selected; together with
        // highlighted it drives the attribute list.
        val wi = remember {
            mutableStateOf<WInterface?>(null)
        }


        val filteredValue = remember {
            mutableStateOf(false)
        }
        val searchBoxText = remember {
            mutableStateOf("")
        }
        // remember runs this only on the first composition, so later changes to the filter or
        // search reach widgets only through the handlers.
        val widgets = remember {
            mutableStateOf(model.findMatchingIdsOf(filteredValue.value, searchBoxText.value))
        }

        // Reading these states here makes every change to them rebuild the tree from scratch.
        val inspectorTree = model.createTreeOf(widgets.value, searchBoxText.value, filteredValue.value)
        // Each rebuilt tree has its root expanded again.
        inspectorTree.expandRoot()

        Row(
            Modifier.fillMaxSize()
        ) {
            // Each click is handled against the tree built in the current composition.
            Bonsai(
                modifier = Modifier.weight(0.3f).fillMaxHeight(),
                tree = inspectorTree,
                onClick = { nodeSelected -> onNodeSelected(inspectorTree, highlighted, wi, model, nodeSelected)},
                style = BonsaiStyle(
                    toggleIconColorFilter = ColorFilter.tint(Color.White),
                    nodePadding = PaddingValues(vertical = 0.dp),
                    nodeNameTextStyle = TextStyle(color = Color.White)
                )

            )

            // Right: LazyColumn (attribute list)
            Column(
                Modifier
                    .weight(0.7f)
                    .fillMaxHeight()
            ) {

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically

                ){
                    // Recomputes the ids with the current filter and search text.
                    TextButton(
                        onClick = { refreshSelectedItem(widgets, model, filteredValue, searchBoxText, wi)  },
                        colors = ButtonDefaults.textButtonColors(
                            backgroundColor = accentColor),

                    ) {

                        Text(text = "Refresh", color = Color.White)
                    }
                    // Changing the filter clears the selection and the attribute list.
                    Checkbox(
                        checked = filteredValue.value,
                        onCheckedChange =  { check -> onFilterToggled(filteredValue, widgets, model, searchBoxText, inspectorTree, wi, check) } ,
                        colors = CheckboxDefaults.colors(
                            checkedColor = accentColor
                        ),

                        )
                    // The checkbox label, decoded from slot 13.
                    Text(text = decodeStringTP(349, 8713), color = Color.White)


                    //search box
                    TextField(
                        searchBoxText.value,
                        onValueChange = { value ->
                            onSearchChanged(searchBoxText, inspectorTree, wi, model, widgets, filteredValue, value)
                        },
                        label = { Text(text = "Search") },
                        colors = TextFieldDefaults.textFieldColors(
                            textColor = Color.White,
                            cursorColor = accentColor,
                            focusedIndicatorColor = accentColor,
                            unfocusedIndicatorColor = Color.White,
                            focusedLabelColor = accentColor,
                            unfocusedLabelColor = Color.White
                        ),
                    )
                }

                LazyColumn() {
                    // Rebuilt whenever highlighted or wi changes, since addListItems reads both.
                    addListItems(model, highlighted, wi, this)
                }
            }
        }
    }

    private fun onNodeSelected(
        bonsaiTree: Tree<String>,
        highlighted: MutableState<Int>,
        wi: MutableState<WInterface?>,
        model: InterfaceTreePanel,
        nodeSelected: Node<String>
    ) {
        // A node whose content equals the string decoded from slot 21 ends the handler, with no
        // change to selection or state.
        val wasSelected = when {
            nodeSelected.content == decodeStringTP(325, -24167) -> return
            else -> nodeSelected.isSelected
        }

        // Clicking the selected node again deselects and collapses it. highlighted and wi keep
        // their values, so the attribute list still shows that node.
        if (wasSelected) {
            // Collapse and clear
            bonsaiTree.toggleSelection(nodeSelected)
            bonsaiTree.clearSelection()
            bonsaiTree.toggleExpansion(nodeSelected)
            model.setHighlighted(null)
        } else {
            // Expand/select/highlight
            bonsaiTree.clearSelection()
            // Clearing first leaves only this node selected.
            bonsaiTree.selectNode(nodeSelected)
            bonsaiTree.expandNode(nodeSelected)
            highlighted.value =
                if (!(nodeSelected.content.contains(""))) Integer.parseInt(nodeSelected.content) else -1
            // The model receives the same interface that the panel shows, so both agree on the
            // highlight.
            wi.value = model.parseInterfaceOf(nodeSelected.content)
            model.setHighlighted(wi.value)
        }
    }

    private fun refreshSelectedItem(
        widgets: MutableState<MutableList<Int>>,
        model: InterfaceTreePanel,
        filteredValue: MutableState<Boolean>,
        searchBoxText: MutableState<String>,
        wi: MutableState<WInterface?>
    ) {
        // Re-queries the model with the current filter and search text.
        widgets.value = model.findMatchingIdsOf(filteredValue.value, searchBoxText.value)
        val selected = wi.value
        if (selected != null) {
            // Writes null and then the same object back, so wi ends with the selection it had.
            wi.value = null
            wi.value = selected
        }

    }


    private fun addListItems(
        model: InterfaceTreePanel,
        highlighted: MutableState<Int>,
        wi: MutableState<WInterface?>,
        lazyScope: LazyListScope
    ) {
        // Before any selection this passes -1 and null.
        val items = model.describeOf(highlighted.value, wi.value)
        // One white text row for each string returned by describeOf.
        lazyScope.items(items) { item ->
            Text(text = item, color = Color.White)
        }
    }

    private fun onFilterToggled(
        filteredValue: MutableState<Boolean>,
        widgets: MutableState<MutableList<Int>>,
        model: InterfaceTreePanel,
        searchBoxText: MutableState<String>,
        bonsaiTree: Tree<String>,
        wi: MutableState<WInterface?>,
        check: Boolean
    ) {
        filteredValue.value = check
        // Uses check rather than reading filteredValue back.
        widgets.value = model.findMatchingIdsOf(check, searchBoxText.value)
        bonsaiTree.clearSelection()
        // Collapses the current tree. The new ids also cause a rebuild, which expands only the
        // root.
        bonsaiTree.collapseAll()
        // highlighted is not reset here, so describeOf gets the old id together with a null
        // interface.
        wi.value = null
        model.setHighlighted(null)
    }

    private fun onSearchChanged(
        searchBoxText: MutableState<String>,
        bonsaiTree: Tree<String>,
        wi: MutableState<WInterface?>,
        model: InterfaceTreePanel,
        widgets: MutableState<MutableList<Int>>,
        filteredValue: MutableState<Boolean>,
        value: String
    ) {
        // Stored first so that the field shows the typed text.
        searchBoxText.value = value
        bonsaiTree.clearSelection()
        bonsaiTree.collapseAll()
        // Each edit drops the current selection in the panel and in the model.
        wi.value = null
        model.setHighlighted(null)
        // Uses the new value directly rather than reading it back from searchBoxText.
        widgets.value = model.findMatchingIdsOf(filteredValue.value, value)
    }


}
