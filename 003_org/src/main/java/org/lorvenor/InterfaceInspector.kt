package org.lorvenor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Checkbox
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application

import cafe.adriel.bonsai.core.Bonsai
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.node.LeafNode
import cafe.adriel.bonsai.core.tree.Tree
import cafe.adriel.bonsai.core.tree.TreeScope

import java.awt.Color
import java.awt.Graphics
import java.awt.Rectangle

import kotlin.concurrent.thread

import org.lorvenor.api.wrappers.WInterface

class InterfaceInspector(override val state: ScriptState) : Guard(state) {

    private var selected: WInterface? = null

    override val title = decrypt(25997, 20188)

    companion object {
        const val DEPTH_LIMIT = 8

        private val MASKS = intArrayOf(37, 74, 39, 47, 33, 106, 9)

        // start offset of the running key, picked by the first character of an entry
        private val OFFSETS = intArrayOf(
            57, 240, 110, 92, 50, 106, 230, 216, 75, 195, 184, 30, 223, 137, 0, 29,
            18, 62, 238, 188, 45, 204, 163, 182, 32, 64, 187, 7, 69, 93, 179, 135,
            134, 42, 176, 186, 169, 84, 214, 6, 146, 144, 177, 82, 253, 34, 13, 112,
            221, 138, 98, 162, 236, 185, 43, 143, 48, 158, 123, 136, 1, 54, 227, 180,
            129, 116, 21, 26, 148, 190, 99, 178, 52, 237, 71, 171, 154, 56, 200, 210,
            119, 17, 255, 141, 94, 231, 197, 229, 192, 151, 4, 118, 87, 245, 166, 11,
            3, 241, 122, 147, 121, 91, 100, 181, 39, 126, 173, 96, 161, 20, 164, 205,
            79, 243, 218, 209, 8, 109, 254, 130, 165, 22, 140, 95, 59, 19, 156, 235,
            212, 220, 40, 244, 74, 145, 225, 86, 208, 219, 114, 196, 249, 242, 70, 77,
            232, 183, 234, 24, 33, 132, 199, 5, 252, 157, 248, 15, 115, 2, 194, 83,
            201, 104, 16, 85, 189, 73, 226, 63, 67, 97, 68, 142, 247, 37, 155, 170,
            105, 198, 51, 251, 206, 153, 139, 191, 152, 167, 89, 202, 55, 76, 14, 159,
            25, 250, 65, 217, 88, 107, 72, 66, 207, 239, 49, 228, 38, 113, 44, 47,
            193, 127, 174, 58, 213, 215, 111, 133, 117, 120, 28, 9, 175, 27, 203, 131,
            224, 211, 233, 46, 102, 10, 90, 124, 35, 246, 23, 61, 128, 222, 150, 31,
            53, 168, 12, 172, 60, 149, 36, 103, 41, 81, 80, 160, 108, 101, 78, 125
        )

        private val strings: Array<String?>
        private val decoded: Array<String?>

        init {
            val table = arrayOfNulls<String>(50)
            var count = 0
            var data = ""
            var length = data.length
            var partLength = 3
            var pos = -1
            var salt = 67
            var lastPart = false
            if (data.length > 0)
            while (true) {
                pos++
                val part = data.substring(pos, pos + partLength).toCharArray()
                var j = 0
                do {
                    part[j] = (part[j].code xor (salt xor MASKS[j % 7])).toChar()
                    j++
                } while (j < part.size)
                table[count++] = String(part).intern()
                pos += partLength
                if (pos < length) {
                    // each entry is preceded by its length
                    partLength = data[pos].code
                    continue
                }
                if (lastPart) break
                // the table is stored in two parts with different salts
                data = ""
                length = data.length
                partLength = 6
                pos = -1
                salt = 26
                lastPart = true
            }
            strings = table
            decoded = arrayOfNulls(50)
        }

        // decodes a table entry once and caches the result
        private fun decrypt(id: Int, key: Int): String {
            val index = (id xor 0x65a9) and 0xffff
            if (strings[index] == null) return ""
            if (decoded[index] == null) {
                val chars = strings[index]!!.toCharArray()
                val offset = OFFSETS[chars[0].code and 0xff]
                var even = (key and 0xff) - offset
                if (even < 0) {
                    even += 256
                }
                var odd = ((key and 0xffff) ushr 8) - offset
                if (odd < 0) {
                    odd += 256
                }
                for (j in chars.indices) {
                    if (j % 2 == 0) {
                        chars[j] = (chars[j].code xor even).toChar()
                        even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
                    } else {
                        chars[j] = (chars[j].code xor odd).toChar()
                        odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
                    }
                }
                decoded[index] = String(chars).intern()
            }
            return decoded[index]!!
        }
    }

    override fun startAsync() {
        if (runFlag.value) return
        runFlag.value = true
        selected = null

        thread {
            application(exitProcessOnExit = false) {
                var searchText by remember { mutableStateOf("") }
                var filterVisible by remember { mutableStateOf(false) }
                var details by remember { mutableStateOf(emptyArray<String>()) }

                Window(
                    title = title,
                    onCloseRequest = {
                        runFlag.value = false
                        exitApplication()
                    }) {

                    MaterialTheme {
                        Column(
                            modifier = Modifier.padding(4.dp)
                        ) {
                            OutlinedTextField(
                                value = searchText,
                                onValueChange = { searchText = it }
                            )

                            Row {
                                Checkbox(
                                    checked = filterVisible,
                                    onCheckedChange = { filterVisible = it })
                            }

                            val matched = findMatchingIndices(filterVisible, searchText)
                            val tree = buildTree(matched, searchText, filterVisible)

                            Row {
                                Bonsai(
                                    tree,
                                    modifier = Modifier.weight(1f),
                                    onClick = { node ->
                                        if (node is LeafNode<*>) {
                                            selected = parseWidget(node.content)
                                            details = describeWidget(null, selected)
                                        } else {
                                            tree.toggleExpansion(node)
                                            details = describeWidget(node.content.toIntOrNull(), null)
                                        }
                                    }
                                )
                                LazyColumn(modifier = Modifier.weight(1f)) {
                                    items(details) { line ->
                                        Text(line)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun buildTree(
        indices: List<Int>,
        search: String,
        visibleOnly: Boolean
    ): Tree<String> {
        return Tree<String> {
            widgetBranch(indices, search, visibleOnly)
        }
    }

    @Composable
    private fun TreeScope.widgetBranch(
        children: List<Int>,
        search: String,
        visibleOnly: Boolean
    ) {
        Branch(decrypt(25986, -18171)) {
            for (root in children) {
                Branch(root.toString()) {
                    for (wi in state.widgets().childrenOf(root)) {
                        if (visibleOnly && !wi.isVisible || !matches(wi, search)) continue
                        Leaf(listOf(root, wi.index).joinToString(""))
                    }
                }
            }
        }
    }

    private fun describeWidget(
        root: Int?,
        widget: WInterface?
    ): Array<String> {
        if (root != null && root >= 0) {
            return Array(1) { decrypt(26039, -24759) + state.widgets().childrenOf(root).size }
        }
        if (widget == null) return emptyArray()
        return Array(41) {
            when (it) {
                0 -> decrypt(26009, -21464) + widget.name
                1 -> decrypt(26019, 13649) + widget.isVisible
                2 -> decrypt(25998, -26716) + widget.text
                3 -> decrypt(26044, -10820) + widget.actions?.joinToString("")
                4 -> decrypt(25999, 16906) + widget.itemId
                5 -> decrypt(26021, 6022) + widget.itemStackSize
                6 -> decrypt(25995, 14417) + widget.isBeingDrawn
                7 -> decrypt(26033, -23370) + widget.parentIndex
                8 -> decrypt(26031, -20857) + widget.rootIndex
                9 -> decrypt(26026, 27474) + widget.index
                10 -> decrypt(26020, 12429) + widget.uid
                11 -> decrypt(26045, -15394) + widget.parentUid
                12 -> decrypt(26038, -25971) + widget.foregroundColor
                13 -> decrypt(25989, -18010) + widget.fontId
                14 -> decrypt(26041, -17669) + widget.absolutePosition
                15 -> decrypt(26035, -1154) + widget.absoluteBounds
                16 -> decrypt(26037, 17400) + widget.textureId
                17 -> decrypt(26024, -32405) + widget.spriteId
                18 -> decrypt(26028, -6242) + widget.animation
                19 -> decrypt(26040, 17293) + widget.modelId
                20 -> decrypt(25984, 7015) + widget.modelType
                21 -> decrypt(26036, -9262) + widget.modelZoom
                22 -> decrypt(26046, -7157) + widget.alpha
                23 -> decrypt(26034, -29424) + widget.config
                24 -> decrypt(25996, -27349) + widget.renderCycle
                25 -> decrypt(25994, -18025) + widget.buttonType
                26 -> decrypt(26030, -2546) + widget.isTextShadowed
                27 -> decrypt(26043, -24617) + widget.shadowColour
                28 -> decrypt(26022, -27828) + widget.borderThickness
                29 -> decrypt(25987, -13921) + widget.height
                30 -> decrypt(26047, 12551) + widget.width
                31 -> decrypt(25988, 7574) + widget.viewportHeight
                32 -> decrypt(26017, -16413) + widget.viewportWidth
                33 -> decrypt(26042, 12571) + widget.marginX
                34 -> decrypt(25985, -19727) + widget.marginY
                35 -> decrypt(26008, -1582) + widget.scrollX
                36 -> decrypt(26027, -16241) + widget.scrollY
                37 -> decrypt(26018, -30625) + widget.rotationX
                38 -> decrypt(26032, 12921) + widget.rotationY
                39 -> decrypt(25991, -8663) + widget.rotationZ
                40 -> decrypt(25990, 25040) + widget.isFlippedHorizontally
                else -> ""
            }
        }
    }

    // resolves a "root, child[, component]" path to its widget
    private fun parseWidget(path: String): WInterface? {
        val parts = path.split("")
        if (parts.size == 3) {
            return state.widgets().component(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
        }
        if (parts.size == 2) {
            return state.widgets().child(parts[0].toInt(), parts[1].toInt())
        }
        return state.widgets().child(parts[0].toInt(), 0)
    }

    private fun findMatchingIndices(
        visibleOnly: Boolean,
        search: String
    ): List<Int> {
        val matchingIndices = mutableListOf<Int>()
        for (i in state.widgets().roots()) {
            val children = state.widgets().childrenOf(i)

            if (visibleOnly && children.any { it.isVisible && matches(it, search) } ||
                !visibleOnly && children.any { matches(it, search) }
            ) {
                matchingIndices.add(i)
            }
        }
        return matchingIndices
    }

    private fun matches(
        wi: WInterface,
        search: String
    ): Boolean {
        val text = wi.text
        val actions = wi.actions
        val name = wi.name
        if (search.isBlank()) return true
        if (text?.contains(search, ignoreCase = true) == true) return true
        if (actions?.any { it?.contains(search, ignoreCase = true) == true } == true) return true
        return name?.contains(search, ignoreCase = true) == true
    }

    // The widget table of the script state; it hides the top-level widgets(), which gives the game client's.
    private fun ScriptState.widgets(): WidgetQuery = WidgetQuery(this)

    // The names the panel view (TreeScreen), the tree-root body (TreeItemContent) and the renderers call.
    fun findMatchingIndicesFor(visibleOnly: Boolean, search: String): List<Int> = findMatchingIndices(visibleOnly, search)

    @Composable
    fun buildTreeFor(indices: List<Int>, search: String, visibleOnly: Boolean): Tree<String> = buildTree(indices, search, visibleOnly)

    @Composable
    fun renderTreeFor(scope: TreeScope, children: List<Int>, search: String, visibleOnly: Boolean) =
        scope.widgetBranch(children, search, visibleOnly)

    fun setSelected(widget: WInterface?) {
        selected = widget
    }

    fun findWidgetFor(path: String): WInterface? = parseWidget(path)

    fun describeWidgetFor(root: Int, widget: WInterface?): Array<String> = describeWidget(root, widget)

    fun matchesFilterFor(wi: WInterface, search: String): Boolean = matches(wi, search)

    fun paint(g: Graphics) {
        if (!runFlag.value) return
        g.color = Color.GREEN
        val r = selected?.absoluteBounds ?: Rectangle()
        g.drawRect(r.x, r.y, r.width, r.height)
    }
}
