/*
 * Shows a two-pane inspector screen: a Bonsai tree of widget nodes on the left and a text
 * description of the chosen widget on the right, both fed by an InterfaceInspector. Content keeps
 * all screen state in remembered Compose state: the selected index, the selected widget, the
 * visible-only flag, the filter text and the matching indices. It passes that state into private
 * handlers, which update it and mirror the selection into the inspector through setSelected. The
 * matches are recomputed by findMatchingIndicesFor when the filter, the visible-only checkbox or
 * Refresh changes, and the tree is rebuilt from them on recomposition. A companion object holds a
 * packed string table that is unpacked when the class loads and decoded one entry at a time on
 * first use.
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
import androidx.compose.foundation.text.selection.SelectionContainer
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
 * Holds only the inspector; all UI state is remembered inside Content, so each place that composes
 * Content keeps its own selection and filter.
 */
class TreeScreen(
    private val inspector: InterfaceInspector,
) {
    /**
     * Gives the tree 30% of the width and the controls plus description list 70%, and wires each
     * control to a handler that receives exactly the state holders it must change.
     */
    @Composable
    fun Content(values: PaddingValues) {
        // -1 marks no numeric index; describeWidgetFor receives this value together with
        // selectedWidget.
        val selectedIndex = remember { mutableStateOf(-1) }
        val selectedWidget = remember { mutableStateOf<WInterface?>(null) }
        val showVisibleOnly = remember { mutableStateOf(false) }
        val filterText = remember { mutableStateOf("") }
        // Computed once on first composition from the initial false flag and empty filter; after
        // that only the handlers write new matches here, recomposition does not recompute it.
        val matchingIndices = remember {
            mutableStateOf(
                inspector.findMatchingIndicesFor(
                    showVisibleOnly.value,
                    filterText.value
                )
            )
        }

        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // A new tree is requested from the inspector each time this Row recomposes, and the
            // click, checkbox and filter handlers capture this instance.
            val tree = inspector.buildTreeFor(
                matchingIndices.value,
                filterText.value,
                showVisibleOnly.value
            )

            // Expands the root of each freshly built tree so its children are listed without a
            // click.
            tree.expandRoot()

            // Styled for a dark background, with white icons and text and no vertical padding
            // between rows.
            Bonsai(
                tree = tree,
                modifier = Modifier
                    .weight(0.3f)
                    .fillMaxHeight(),
                onClick = { node ->
                    onNodeClick(tree, selectedIndex, selectedWidget, inspector, node)
                },
                style = BonsaiStyle(
                    iconColorFilter = ColorFilter.tint(
                        Color.White
                    ),
                    contentPadding = PaddingValues(vertical = 0.dp),
                    textStyle = TextStyle(color = Color.White)
                )
            )
            Column(
                modifier = Modifier
                    .weight(0.7f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceAround,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Refresh re-runs the match query with the current flag and filter but, unlike
                    // the checkbox and filter, does not clear the tree selection.
                    TextButton(
                        onClick = {
                            onRefresh(
                                matchingIndices,
                                inspector,
                                showVisibleOnly,
                                filterText,
                                selectedWidget
                            )
                        },
                        colors = ButtonDefaults.textButtonColors(backgroundColor = Theme.primary)
                    ) {
                        Text(
                            modifier = Modifier,
                            text = "Refresh",
                            color = Color.White,
                        )
                    }
                    // Toggling clears the selection and collapses the tree, because the set of
                    // matching nodes changes with the flag.
                    Checkbox(
                        checked = showVisibleOnly.value,
                        onCheckedChange = {
                            onShowVisibleOnlyToggled(
                                showVisibleOnly,
                                matchingIndices,
                                inspector,
                                filterText,
                                tree,
                                selectedWidget,
                                it
                            )
                        },
                        colors = CheckboxDefaults.colors(
                            checkedColor = Theme.primary,
                        )
                    )
                    // Label for the checkbox, read from slot 24 of the packed string table (see
                    // decryptString).
                    Text(decryptString(19061, 24902), color = Color.White)
                    // Every keystroke goes through onFilterChanged, which also drops the current
                    // selection.
                    TextField(
                        value = filterText.value,
                        onValueChange = {
                            onFilterChanged(
                                filterText,
                                tree,
                                selectedWidget,
                                inspector,
                                matchingIndices,
                                showVisibleOnly,
                                it
                            )
                        },
                        label = { Text("Filter") },
                        colors = TextFieldDefaults.textFieldColors(
                            textColor = Color.White,
                            cursorColor = Theme.primary,
                            focusedIndicatorColor = Theme.primary,
                            unfocusedIndicatorColor = Color.White,
                            focusedLabelColor = Theme.primary,
                            unfocusedLabelColor = Color.White,
                        )
                    )
                }

                // The rows come from buildItems, which reads selectedIndex and selectedWidget, so
                // a change to either recomposes this list.
                LazyColumn {
                    buildItems(inspector, selectedIndex, selectedWidget, this)
                }
            }
        }
    }

    /**
     * A click on the selected node deselects it and toggles its expansion; a click on any other
     * node makes it the only selection, expands it and looks up its widget.
     */
    private fun onNodeClick(
        tree: Tree<String>,
        selectedIndex: MutableState<Int>,
        selectedWidget: MutableState<WInterface?>,
        inspector: InterfaceInspector,
        node: Node<String>
    ) {
        // Clicks on nodes whose content equals slot 10 of the string table are ignored; the seed
        // -32552 masked with 0xffff is 0x80D8, giving 216 as low byte and 128 as high byte.
        if (node.content == decryptString(19047, -32552)) {
            return
        }
        // Clearing after the toggle leaves no node selected, toggleExpansion flips the node open
        // or closed, and the inspector is told nothing is selected.
        if (node.isSelected) {
            tree.toggleSelection(node)
            tree.clearSelection()
            tree.toggleExpansion(node)
            inspector.setSelected(null)
        } else {
            // Clearing first means selectNode leaves only this node selected.
            tree.clearSelection()
            tree.selectNode(node)
            tree.expandNode(node)
            selectedIndex.value = when (node.content.contains("")) {
                true -> -1
                false -> Integer.parseInt(node.content)
            }
            // Resolves the widget from the node text and hands the same object to the inspector,
            // so the description pane and the inspector agree.
            selectedWidget.value = inspector.findWidgetFor(node.content)
            inspector.setSelected(selectedWidget.value)
        }
    }

    /**
     * Recomputes matches with the current flag and filter, then, if a widget is selected, writes
     * null and writes the same widget back into the selection state.
     */
    private fun onRefresh(
        matchingIndices: MutableState<List<Int>>,
        inspector: InterfaceInspector,
        showVisibleOnly: MutableState<Boolean>,
        filterText: MutableState<String>,
        selectedWidget: MutableState<WInterface?>
    ) {
        matchingIndices.value =
            inspector.findMatchingIndicesFor(showVisibleOnly.value, filterText.value)
        // With no widget selected it returns here, so only the matches change.
        val selected = selectedWidget.value ?: return
        selectedWidget.value = null
        selectedWidget.value = selected
    }

    /**
     * Stores the new text, drops the selection in tree, state and inspector, collapses the tree,
     * then recomputes matches for the new text.
     */
    private fun onFilterChanged(
        filterText: MutableState<String>,
        tree: Tree<String>,
        selectedWidget: MutableState<WInterface?>,
        inspector: InterfaceInspector,
        matchingIndices: MutableState<List<Int>>,
        showVisibleOnly: MutableState<Boolean>,
        it: String
    ) {
        filterText.value = it
        tree.clearSelection()
        tree.collapseAll()
        selectedWidget.value = null
        inspector.setSelected(null)
        // Passes it directly; filterText.value already holds the same text after the first write.
        matchingIndices.value = inspector.findMatchingIndicesFor(showVisibleOnly.value, it)
    }

    /**
     * Same reset as onFilterChanged for the checkbox, except that the flag is written first and
     * read back through showVisibleOnly.value for the query, before the selection is cleared.
     */
    private fun onShowVisibleOnlyToggled(
        showVisibleOnly: MutableState<Boolean>,
        matchingIndices: MutableState<List<Int>>,
        inspector: InterfaceInspector,
        filterText: MutableState<String>,
        tree: Tree<String>,
        selectedWidget: MutableState<WInterface?>,
        it: Boolean
    ) {
        showVisibleOnly.value = it
        matchingIndices.value =
            inspector.findMatchingIndicesFor(showVisibleOnly.value, filterText.value)
        tree.clearSelection()
        tree.collapseAll()
        selectedWidget.value = null
        inspector.setSelected(null)
    }

    /**
     * Adds one white text row per string returned by describeWidgetFor for the current index and
     * widget, and returns the scope itself through apply.
     */
    private fun buildItems(
        inspector: InterfaceInspector,
        selectedIndex: MutableState<Int>,
        selectedWidget: MutableState<WInterface?>,
        scope: LazyListScope
    ) = scope.apply {
        val items = inspector.describeWidgetFor(selectedIndex.value, selectedWidget.value)
        items(items) { item ->
            SelectionContainer {
                // SelectionContainer lets the user select and copy the description text.
                Text(text = item, color = Color.White)
            }
        }
    }

    /**
     * encryptedStrings is filled once by init, and decryptedStrings caches each entry on its first
     * decryptString call; both have 28 slots, so slot numbers derived in decryptString must stay
     * below 28.
     */
    private companion object {
        private val encryptedStrings: Array<String?> = arrayOfNulls(28)
        private val decryptedStrings: Array<String?> = arrayOfNulls(28)

        init {
            // Two packed chunks are unpacked in turn, each with its own first length and key; the
            // second starts at the count returned by the first so its entries follow on in the
            // table.
            val count = unpackStrings(encryptedStrings, 0, "", 56, 52)
            unpackStrings(encryptedStrings, count, "", 27, 113)
        }

        // Splits length-prefixed segments out of the packed data and unmasks each one with the given key.
        private fun unpackStrings(target: Array<String?>, start: Int, data: String, firstLength: Int, key: Int): Int {
            // count is the next free slot in target, position walks through data, and length is
            // the size of the current segment.
            var count = start
            var position = 0
            var length = firstLength
            // The loop runs only when data has characters; otherwise start is returned unchanged.
            if (data.length > 0)
            while (true) {
                val chars = data.substring(position, position + length).toCharArray()
                var index = 0
                do {
                    // Each char is xored with key xor segmentMask(index % 7), so the mask repeats
                    // every seven chars and positions 0 and 7 use the same mask.
                    chars[index] = (chars[index].code xor (key xor segmentMask(index % 7))).toChar()
                    index++
                } while (index < chars.size)
                target[count++] = String(chars).intern()
                position += length
                if (position >= data.length) {
                    return count
                }
                // After the first segment, each segment's length is the code of the single char
                // just before it, which is why position then skips one char; a char with code 5
                // means the next 5 chars form the next entry.
                length = data[position].code
                position++
            }
            return count
        }

        /**
         * Seven-value mask cycle for unpackStrings; any position of 6 or more gives 30, and
         * unpackStrings only passes 0 to 6.
         */
        private fun segmentMask(position: Int): Int = when (position) {
            0 -> 44
            1 -> 48
            2 -> 79
            3 -> 95
            4 -> 66
            5 -> 19
            else -> 30
        }

        // Decodes one entry of the packed string table on first use and caches the result.
        private fun decryptString(id: Int, seed: Int): String {
            // Turns the id into a slot by xor with 0x4a6d, kept to 16 bits: 19061 gives 24 and
            // 19047 gives 10.
            val index = (id xor 0x4a6d) and 0xffff
            // A slot that was never filled yields an empty string instead of failing.
            if (encryptedStrings[index] == null) return ""
            if (decryptedStrings[index] == null) {
                val chars = encryptedStrings[index]!!.toCharArray()
                // The low byte of the stored entry's first char picks a shift from keyShift, which
                // is subtracted from both seed bytes.
                val shift = keyShift(chars[0].code and 0xff)
                // The seed yields two 8-bit keys, the low byte for even positions and the next
                // byte for odd ones; seed 24902 (0x6146) gives 70 and 97 before the shift, and a
                // negative result is wrapped back into 0 to 255 by adding 256.
                var evenKey = (seed and 0xff) - shift
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((seed and 0xffff) ushr 8) - shift
                if (oddKey < 0) {
                    oddKey += 256
                }
                // After each char is decoded, its key is rotated right by 3 within 8 bits and
                // xored with the decoded char, so each char depends on all earlier chars of the
                // same parity and an entry can only be decoded from its start.
                for (position in chars.indices) {
                    if (position % 2 == 0) {
                        chars[position] = (chars[position].code xor evenKey).toChar()
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
                    } else {
                        chars[position] = (chars[position].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
                    }
                }
                // Caching means later calls return the same interned string without decoding
                // again.
                decryptedStrings[index] = String(chars).intern()
            }
            return decryptedStrings[index]!!
        }

        /**
         * Maps a byte from 0 to 254 to the shift used by decryptString; any other value gives 90.
         */
        private fun keyShift(first: Int): Int = when (first) {
            0 -> 205
            1 -> 48
            2 -> 158
            3 -> 114
            4 -> 249
            5 -> 216
            6 -> 167
            7 -> 113
            8 -> 252
            9 -> 7
            10 -> 145
            11 -> 149
            12 -> 66
            13 -> 51
            14 -> 104
            15 -> 3
            16 -> 169
            17 -> 214
            18 -> 234
            19 -> 105
            20 -> 171
            21 -> 19
            22 -> 203
            23 -> 227
            24 -> 207
            25 -> 140
            26 -> 62
            27 -> 209
            28 -> 250
            29 -> 190
            30 -> 128
            31 -> 232
            32 -> 82
            33 -> 38
            34 -> 230
            35 -> 43
            36 -> 150
            37 -> 181
            38 -> 224
            39 -> 42
            40 -> 245
            41 -> 10
            42 -> 76
            43 -> 25
            44 -> 124
            45 -> 99
            46 -> 159
            47 -> 125
            48 -> 196
            49 -> 89
            50 -> 20
            51 -> 222
            52 -> 14
            53 -> 58
            54 -> 108
            55 -> 176
            56 -> 225
            57 -> 57
            58 -> 148
            59 -> 179
            60 -> 157
            61 -> 74
            62 -> 100
            63 -> 17
            64 -> 83
            65 -> 28
            66 -> 129
            67 -> 123
            68 -> 219
            69 -> 166
            70 -> 61
            71 -> 192
            72 -> 94
            73 -> 60
            74 -> 242
            75 -> 49
            76 -> 56
            77 -> 97
            78 -> 6
            79 -> 79
            80 -> 101
            81 -> 64
            82 -> 251
            83 -> 102
            84 -> 126
            85 -> 170
            86 -> 223
            87 -> 180
            88 -> 131
            89 -> 78
            90 -> 177
            91 -> 147
            92 -> 186
            93 -> 70
            94 -> 30
            95 -> 72
            96 -> 11
            97 -> 226
            98 -> 103
            99 -> 164
            100 -> 27
            101 -> 231
            102 -> 254
            103 -> 142
            104 -> 88
            105 -> 31
            106 -> 188
            107 -> 210
            108 -> 111
            109 -> 67
            110 -> 110
            111 -> 39
            112 -> 116
            113 -> 87
            114 -> 119
            115 -> 175
            116 -> 37
            117 -> 59
            118 -> 155
            119 -> 135
            120 -> 229
            121 -> 1
            122 -> 193
            123 -> 153
            124 -> 154
            125 -> 133
            126 -> 143
            127 -> 244
            128 -> 73
            129 -> 112
            130 -> 184
            131 -> 204
            132 -> 238
            133 -> 12
            134 -> 4
            135 -> 95
            136 -> 172
            137 -> 93
            138 -> 228
            139 -> 141
            140 -> 80
            141 -> 160
            142 -> 182
            143 -> 45
            144 -> 40
            145 -> 121
            146 -> 115
            147 -> 202
            148 -> 212
            149 -> 77
            150 -> 247
            151 -> 85
            152 -> 185
            153 -> 215
            154 -> 218
            155 -> 23
            156 -> 211
            157 -> 8
            158 -> 221
            159 -> 32
            160 -> 139
            161 -> 13
            162 -> 173
            163 -> 198
            164 -> 200
            165 -> 122
            166 -> 130
            167 -> 29
            168 -> 208
            169 -> 174
            170 -> 199
            171 -> 134
            172 -> 127
            173 -> 255
            174 -> 236
            175 -> 107
            176 -> 241
            177 -> 117
            178 -> 178
            179 -> 152
            180 -> 201
            181 -> 151
            182 -> 16
            183 -> 206
            184 -> 65
            185 -> 35
            186 -> 156
            187 -> 146
            188 -> 69
            189 -> 50
            190 -> 36
            191 -> 239
            192 -> 253
            193 -> 237
            194 -> 109
            195 -> 46
            196 -> 5
            197 -> 0
            198 -> 106
            199 -> 132
            200 -> 217
            201 -> 81
            202 -> 68
            203 -> 162
            204 -> 21
            205 -> 183
            206 -> 233
            207 -> 53
            208 -> 144
            209 -> 248
            210 -> 91
            211 -> 118
            212 -> 26
            213 -> 18
            214 -> 195
            215 -> 197
            216 -> 54
            217 -> 137
            218 -> 41
            219 -> 187
            220 -> 194
            221 -> 161
            222 -> 47
            223 -> 63
            224 -> 168
            225 -> 191
            226 -> 92
            227 -> 120
            228 -> 189
            229 -> 98
            230 -> 75
            231 -> 243
            232 -> 138
            233 -> 235
            234 -> 44
            235 -> 15
            236 -> 213
            237 -> 96
            238 -> 246
            239 -> 163
            240 -> 9
            241 -> 2
            242 -> 33
            243 -> 34
            244 -> 71
            245 -> 24
            246 -> 136
            247 -> 240
            248 -> 22
            249 -> 86
            250 -> 165
            251 -> 84
            252 -> 52
            253 -> 55
            254 -> 220
            else -> 90
        }
    }
}
