/*
 * Shows a two-pane inspector view in Compose: a Bonsai tree on the left and, on the right, a
 * toolbar above a list of description lines for the chosen interface. State is kept in remembered
 * values inside Content. The checkbox flag and the query feed findMatchingGroupsStatic, and
 * buildTreeStatic turns the result into the tree. Clicking a node resolves it to a WInterface,
 * which is stored locally and also passed to the renderer through setSelectedStatic. Changing the
 * flag or the query clears both selections before the groups are recomputed. The companion object
 * unmasks string constants on first use and caches them by slot.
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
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

import org.lorvenor.api.wrappers.WInterface

/** 004's tree panel (the inspector's window body), as a view of [WidgetTreeRenderer]; TreePanel is 001's. */
internal class WidgetTreePanel(private val manager: WidgetTreeRenderer) : @Composable (PaddingValues) -> Unit {
    /**
     * The class is itself a composable function of PaddingValues, so an instance can be passed
     * where a padding-taking content lambda is expected; invoke only forwards to Content.
     */
    @Composable
    override fun invoke(values: PaddingValues) = Content(values)

    @Composable
    fun Content(values: PaddingValues) {

        // Read by describeInterfaceStatic together with selectedInterface; -1 is the starting
        // value and the value the click handler stores when its content check holds.
        val selectedIndex = remember { mutableStateOf(-1) }
        // Kept apart from the renderer's own selection: the description list reads this local
        // value, while setSelectedStatic keeps the manager in step.
        val selectedInterface = remember { mutableStateOf<WInterface?>(null) }

        // The flag is the first argument to both findMatchingGroupsStatic and buildTreeStatic;
        // query is the text filter passed alongside it.
        val checked = remember { mutableStateOf(false) }
        val query = remember { mutableStateOf("") }

        /** Items **/
        val items = remember { mutableStateOf(manager.findMatchingGroupsStatic(checked.value, query.value)) }

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {

            /** Tree **/
            val tree = manager.buildTreeStatic(items.value, query.value, checked.value)
            // The tree is built again on every recomposition of this Row from the current items,
            // query and flag, so expandRoot is repeated each time to keep the root open.
            tree.expandRoot()

            // Clicks on the node whose content equals decoded slot 19 are ignored. A click on the
            // selected node deselects and collapses it and clears the manager's selection. Any
            // other click first clears all selections, so at most one node is selected at a time.
            Bonsai(
                tree = tree,
                modifier = Modifier.weight(.3f).fillMaxHeight(),
                onClick = { node ->
                    if (node.content == decodeString(25505, 11585)) return@Bonsai

                    if(node.isSelected){
                        tree.toggleSelection(node) // Node is already selected, so deselect and collapse
                        tree.clearSelection()
                        tree.toggleExpansion(node)
                        manager.setSelectedStatic(null)
                    }else{ // Node isn't selected yet
                        tree.clearSelection()
                        tree.selectNode(node) // Select and expand the node
                        tree.expandNode(node)
                        // The else branch parses the node content with toInt, which throws on text
                        // that is not a whole number.
                        selectedIndex.value = if(node.content.contains("")) -1 else node.content.toInt()
                        // The lookup may return null, and the same value goes to the manager so
                        // the panel and the renderer agree on the current interface.
                        selectedInterface.value = manager.findInterfaceStatic(node.content)
                        manager.setSelectedStatic(selectedInterface.value)
                    }

                },
                style = BonsaiStyle(
                    toggleIconColorFilter = ColorFilter.tint(Color.White),
                    nodePadding = PaddingValues(vertical = 0.dp),
                    nodeNameTextStyle = TextStyle(color = Color.White)
                )
            )

            /** Info **/
            Column(
                modifier = Modifier.weight(.7f).fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // The toolbar holds refresh, the flag checkbox with its label, and the search
                // field, spaced evenly across the info pane.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Refresh recomputes the groups from the current flag and query but leaves the
                    // tree selection alone, unlike the checkbox and search field.
                    TextButton(
                        onClick = {
                            items.value = manager.findMatchingGroupsStatic(checked.value, query.value)
                            selectedInterface.value?.let {
                                selectedInterface.value = null
                                // Writing the same instance back on its own would compare equal
                                // under mutableStateOf's default structural policy and not count
                                // as a change, so null is written in between.
                                selectedInterface.value = it // Reset the interface in order to update
                            }
                        },
                        content = { Text(text = "Refresh", color = Color.White) },
                        colors = ButtonDefaults.textButtonColors(backgroundColor = Theme.accent())
                    )
                    // isChecked is passed directly rather than reread from state. The tree is
                    // collapsed and both selections are cleared, so no node from the old grouping
                    // stays selected.
                    Checkbox(
                        checked = checked.value,
                        onCheckedChange = { isChecked ->
                            checked.value = isChecked
                            items.value = manager.findMatchingGroupsStatic(isChecked, query.value)
                            tree.clearSelection()
                            tree.collapseAll()
                            selectedInterface.value = null
                            manager.setSelectedStatic(null)
                        },
                        colors = CheckboxDefaults.colors(checkedColor = Theme.accent())
                    )
                    // The label text comes from slot 4, because 25526 is 0x63B6 and xor 0x63B2
                    // leaves 4.
                    Text(text = decodeString(25526, -8364), color = Color.White)
                    // Each keystroke clears the selection and collapses the tree before
                    // recomputing the groups from the new text, so a selection never survives a
                    // changed query.
                    TextField(
                        value = query.value,
                        onValueChange = { value ->
                            query.value = value
                            tree.clearSelection()
                            tree.collapseAll()
                            selectedInterface.value = null
                            manager.setSelectedStatic(null)
                            items.value = manager.findMatchingGroupsStatic(checked.value, value)
                        },
                        label = { Text("Search query...", color = Color.White) },
                        colors = TextFieldDefaults.textFieldColors(
                            textColor = Color.White,
                            focusedIndicatorColor = Theme.accent(),
                            focusedLabelColor = Theme.accent(),
                            unfocusedIndicatorColor = Color.White,
                            unfocusedLabelColor = Color.White,
                            cursorColor = Theme.accent()
                        )
                    )
                }

                LazyColumn {
                    // Called inside the LazyColumn builder, so the list follows the current
                    // selectedIndex and selectedInterface; with nothing chosen it receives -1 and
                    // null.
                    val list = manager.describeInterfaceStatic(selectedIndex.value, selectedInterface.value)
                    items(list) { item ->
                        SelectionContainer {
                            // Each line sits in its own SelectionContainer, so its text can be
                            // selected and copied one line at a time.
                            Text(item)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Both arrays have 28 slots indexed by the slot decodeString computes. The first holds
         * masked segments and the second caches unmasked results.
         */
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        init {
            val strings = arrayOfNulls<String>(28)
            // The first call fills from index 0 and returns the next free index, so the second
            // call appends after it.
            val next = unpackStrings("", 6, 104, strings, 0)
            unpackStrings("", 11, 33, strings, next)
            encodedStrings = strings
            decodedStrings = arrayOfNulls(28)
        }

        // Splits length-prefixed segments out of the packed data and unmasks each one
        private fun unpackStrings(data: String, firstLength: Int, key: Int, out: Array<String?>, start: Int): Int {
            // The first segment's length is firstLength, and after each segment the next
            // character's code gives the following length. Each character is XORed with key xor
            // segmentMask(offset % 7); for key 104 and offset 0 that is 104 xor 28 = 116.
            var index = start
            var length = firstLength
            var position = 0
            // With no data the loop is skipped and start is returned, leaving the slots null.
            if (data.length > 0)
            while (true) {
                val chars = data.substring(position, position + length).toCharArray()
                var offset = 0
                // The do-while touches chars[0] before testing, so a segment length of zero would
                // throw on the empty array.
                do {
                    chars[offset] = (chars[offset].code xor (key xor segmentMask(offset % 7))).toChar()
                    offset++
                } while (offset < chars.size)
                out[index++] = String(chars).intern()
                position += length
                // Stops once a segment ends at or past the end of data, returning the index after
                // the last slot written.
                if (position >= data.length) return index
                length = data[position].code
                position++
            }
            return index
        }

        /**
         * Offsets 0 to 5 get their own mask and offset 6 falls to else, giving a cycle of seven
         * values.
         */
        private fun segmentMask(position: Int): Int = when (position) {
            0 -> 28; 1 -> 42; 2 -> 57; 3 -> 97; 4 -> 122; 5 -> 53
            else -> 20
        }

        // Decodes one of the class's encrypted string constants, caching the result
        private fun decodeString(id: Int, key: Int): String {
            // The slot is id xor 0x63B2 cut to 16 bits and must land in 0..27 or the array index
            // throws; for example 25505 is 0x63A1, giving 0x13 = 19.
            val slot = (id xor 0x63b2) and 0xffff
            // A slot that was never filled returns an empty result instead of throwing.
            if (encodedStrings[slot] == null) return ""
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The seed comes from the first character's low byte. The even key is the key's
                // low byte minus the seed and the odd key its second byte minus the seed, each
                // wrapped into 0..255; for 11585 = 0x2D41 those bytes are 65 and 45.
                val seed = seedFor(chars[0].code and 0xff)
                var evenKey = (key and 0xff) - seed
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - seed
                if (oddKey < 0) {
                    oddKey += 256
                }
                // Even and odd positions each use their own running key. After each character,
                // that key is rotated right by 3 within 8 bits and XORed with the just-unmasked
                // character, so every output depends on the ones before it.
                for (index in chars.indices) {
                    if (index % 2 == 0) {
                        chars[index] = (chars[index].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xff
                    } else {
                        chars[index] = (chars[index].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xff
                    }
                }
                // Interned and cached, so later calls for this slot skip the loop.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }

        /**
         * Maps the first character's low byte to a seed; since the input is masked to 0..255, only
         * 255 reaches else and gets 36.
         */
        private fun seedFor(first: Int): Int = when (first) {
            0 -> 232; 1 -> 115; 2 -> 86; 3 -> 30; 4 -> 229; 5 -> 31; 6 -> 26; 7 -> 246; 8 -> 140; 9 -> 88
            10 -> 97; 11 -> 216; 12 -> 42; 13 -> 54; 14 -> 87; 15 -> 173; 16 -> 39; 17 -> 128; 18 -> 79; 19 -> 113
            20 -> 19; 21 -> 155; 22 -> 105; 23 -> 15; 24 -> 24; 25 -> 161; 26 -> 158; 27 -> 151; 28 -> 69; 29 -> 138
            30 -> 208; 31 -> 183; 32 -> 96; 33 -> 228; 34 -> 121; 35 -> 95; 36 -> 156; 37 -> 212; 38 -> 134; 39 -> 168
            40 -> 103; 41 -> 20; 42 -> 129; 43 -> 4; 44 -> 93; 45 -> 253; 46 -> 162; 47 -> 238; 48 -> 35; 49 -> 175
            50 -> 170; 51 -> 210; 52 -> 139; 53 -> 27; 54 -> 148; 55 -> 99; 56 -> 149; 57 -> 150; 58 -> 83; 59 -> 82
            60 -> 135; 61 -> 126; 62 -> 81; 63 -> 179; 64 -> 107; 65 -> 44; 66 -> 84; 67 -> 77; 68 -> 200; 69 -> 144
            70 -> 195; 71 -> 122; 72 -> 17; 73 -> 60; 74 -> 63; 75 -> 57; 76 -> 136; 77 -> 53; 78 -> 251; 79 -> 90
            80 -> 34; 81 -> 55; 82 -> 125; 83 -> 71; 84 -> 120; 85 -> 8; 86 -> 100; 87 -> 47; 88 -> 101; 89 -> 7
            90 -> 243; 91 -> 225; 92 -> 190; 93 -> 73; 94 -> 207; 95 -> 3; 96 -> 94; 97 -> 235; 98 -> 233; 99 -> 12
            100 -> 180; 101 -> 22; 102 -> 204; 103 -> 56; 104 -> 255; 105 -> 221; 106 -> 110; 107 -> 61; 108 -> 143; 109 -> 109
            110 -> 58; 111 -> 76; 112 -> 9; 113 -> 194; 114 -> 178; 115 -> 111; 116 -> 213; 117 -> 249; 118 -> 112; 119 -> 28
            120 -> 91; 121 -> 65; 122 -> 231; 123 -> 184; 124 -> 188; 125 -> 23; 126 -> 104; 127 -> 206; 128 -> 66; 129 -> 2
            130 -> 252; 131 -> 124; 132 -> 37; 133 -> 33; 134 -> 29; 135 -> 130; 136 -> 165; 137 -> 164; 138 -> 50; 139 -> 237
            140 -> 239; 141 -> 185; 142 -> 227; 143 -> 198; 144 -> 106; 145 -> 242; 146 -> 219; 147 -> 0; 148 -> 6; 149 -> 153
            150 -> 234; 151 -> 146; 152 -> 85; 153 -> 116; 154 -> 118; 155 -> 62; 156 -> 78; 157 -> 169; 158 -> 48; 159 -> 171
            160 -> 98; 161 -> 192; 162 -> 25; 163 -> 142; 164 -> 182; 165 -> 67; 166 -> 123; 167 -> 163; 168 -> 217; 169 -> 218
            170 -> 254; 171 -> 214; 172 -> 132; 173 -> 250; 174 -> 157; 175 -> 247; 176 -> 13; 177 -> 167; 178 -> 203; 179 -> 230
            180 -> 75; 181 -> 131; 182 -> 137; 183 -> 181; 184 -> 92; 185 -> 205; 186 -> 18; 187 -> 145; 188 -> 209; 189 -> 59
            190 -> 189; 191 -> 52; 192 -> 46; 193 -> 32; 194 -> 51; 195 -> 133; 196 -> 70; 197 -> 49; 198 -> 41; 199 -> 241
            200 -> 211; 201 -> 1; 202 -> 68; 203 -> 154; 204 -> 193; 205 -> 174; 206 -> 197; 207 -> 176; 208 -> 224; 209 -> 152
            210 -> 14; 211 -> 245; 212 -> 45; 213 -> 117; 214 -> 72; 215 -> 21; 216 -> 220; 217 -> 108; 218 -> 223; 219 -> 166
            220 -> 64; 221 -> 11; 222 -> 10; 223 -> 186; 224 -> 147; 225 -> 114; 226 -> 196; 227 -> 215; 228 -> 236; 229 -> 141
            230 -> 172; 231 -> 159; 232 -> 222; 233 -> 5; 234 -> 187; 235 -> 43; 236 -> 191; 237 -> 119; 238 -> 74; 239 -> 38
            240 -> 199; 241 -> 160; 242 -> 244; 243 -> 80; 244 -> 89; 245 -> 102; 246 -> 202; 247 -> 16; 248 -> 248; 249 -> 226
            250 -> 201; 251 -> 177; 252 -> 127; 253 -> 40; 254 -> 240
            else -> 36
        }
    }
}
