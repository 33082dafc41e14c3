/*
 * Shows an inspector window that lists the widget groups from context.interfaces() as a searchable
 * tree, and outlines the chosen widget. launchApp starts a Compose desktop window on its own
 * thread. Each recomposition calls findMatchingGroups and then buildTree/renderNodes, and both
 * filter children through matchesSearch. Clicking a leaf resolves it with findInterface, stores it
 * in selectedInterface and fills the detail column from describeInterface; paintSelection later
 * reads that same field to draw the outline. Labels and the window title come from a companion
 * string table that unpackStrings fills at class load and decodeString reads and caches.
 */
package org.lorvenor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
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

/**
 * Holds one mutable selection shared by the Compose window, the panel wrappers and paintSelection.
 * The open flag gates both launchApp and painting.
 */
class WidgetTreeRenderer(context: Event) : BaseTreeRenderer(context) {
    companion object {
        const val TREE_DEPTH: Int = 8

        // The names 004's tree-root body (TreeNodeRenderer) and group and leaf renderers call.
        @Composable
        fun renderNodesStatic(r: WidgetTreeRenderer, scope: TreeScope, groups: List<Int>, query: String, visibleOnly: Boolean) =
            with(r) { scope.renderNodes(groups, query, visibleOnly) }

        fun matchesSearchStatic(r: WidgetTreeRenderer, wi: WInterface, query: String): Boolean = r.matchesSearch(wi, query)

        // Per-position keys used when unpacking the packed string table
        private val PACK_KEYS = intArrayOf(30, 56, 101, 8, 89, 84, 75)

        // Key byte chosen by the first character of an encrypted string
        private val KEY_TABLE = intArrayOf(
            212, 88, 159, 147, 219, 193, 82, 73, 28, 138, 171, 72, 17, 225, 90, 106,
            207, 74, 42, 105, 101, 87, 122, 46, 247, 139, 227, 238, 77, 124, 109, 95,
            189, 26, 44, 194, 155, 136, 165, 144, 160, 81, 35, 130, 49, 205, 215, 131,
            200, 69, 174, 43, 113, 112, 148, 83, 34, 241, 12, 186, 128, 137, 107, 52,
            220, 206, 127, 195, 38, 198, 214, 190, 192, 4, 59, 92, 161, 243, 9, 67,
            119, 91, 125, 169, 99, 40, 63, 234, 86, 89, 36, 178, 132, 20, 135, 117,
            53, 201, 75, 248, 213, 156, 228, 54, 188, 22, 51, 68, 115, 33, 97, 41,
            32, 55, 129, 158, 110, 102, 23, 216, 202, 48, 239, 249, 108, 27, 62, 179,
            121, 85, 209, 229, 173, 168, 199, 8, 79, 11, 208, 166, 251, 114, 152, 226,
            164, 231, 24, 204, 244, 211, 39, 10, 25, 182, 65, 96, 84, 18, 50, 0,
            133, 146, 203, 80, 13, 253, 142, 183, 154, 64, 176, 15, 6, 58, 66, 187,
            197, 170, 141, 167, 111, 233, 252, 235, 237, 143, 31, 78, 221, 104, 140, 14,
            93, 3, 47, 16, 94, 100, 37, 57, 116, 255, 145, 1, 254, 123, 196, 157,
            184, 134, 29, 153, 60, 222, 5, 180, 224, 185, 30, 70, 236, 71, 126, 250,
            149, 181, 56, 163, 230, 217, 118, 162, 98, 175, 150, 232, 245, 218, 240, 103,
            210, 120, 223, 177, 246, 2, 76, 7, 151, 19, 191, 172, 242, 45, 21, 61,
        )

        /**
         * Both tables use the same 50 slot indexes. unpackStrings fills encryptedStrings, and
         * decodeString fills the matching decodedStrings slot on first use, so a null there means
         * the slot has not been decoded yet.
         */
        private val encryptedStrings = arrayOfNulls<String>(50)
        private val decodedStrings = arrayOfNulls<String>(50)

        init {
            // The second call starts at the slot count returned by the first, so chunks from both
            // calls sit in consecutive slots and neither overwrites the other.
            val count = unpackStrings("", 12, 79, 0)
            unpackStrings("", 7, 127, count)
        }

        // Splits a packed string into length-prefixed chunks and stores them from the given slot on
        private fun unpackStrings(packed: String, firstLength: Int, seed: Int, start: Int): Int {
            var count = start
            var length = firstLength
            var offset = 0
            if (packed.length > 0)
            while (true) {
                // The chunk length must fit in the remaining input, and the total chunk count must
                // stay within the 50 slots; otherwise substring or the array store throws.
                val chars = packed.substring(offset, offset + length).toCharArray()
                for (i in chars.indices) {
                    // The position i restarts at 0 for every chunk, so the key pattern depends on
                    // a character's place inside its chunk, not in the whole input.
                    chars[i] = (chars[i].code xor (seed xor PACK_KEYS[i % 7])).toChar()
                }
                encryptedStrings[count++] = String(chars).intern()
                offset += length
                if (offset >= packed.length) {
                    return count
                }
                // After a chunk, the next character's code is the length of the following chunk.
                // For example, with firstLength 12 the first chunk is characters 0 to 11 and
                // character 12 gives the next length. The returned count is the first slot left
                // unused.
                length = packed[offset].code
                offset++
            }
            return count
        }

        // Decrypts and caches one entry of the string table
        private fun decodeString(index: Int, key: Int): String {
            // The slot is the index XORed with 0x6597 and cut to 16 bits. For example, 26003
            // (0x6593) gives 0x6593 xor 0x6597 = 4. The result must be below 50 or the array
            // access throws.
            val slot = (index xor 0x6597) and 0xffff
            // An unfilled slot returns an empty string and nothing is cached, so later calls check
            // the slot again.
            if (encryptedStrings[slot] == null) return ""
            if (decodedStrings[slot] == null) {
                val chars = encryptedStrings[slot]!!.toCharArray()
                // Both starting keys subtract the KEY_TABLE byte chosen by the first stored
                // character, then wrap into 0..255. For example, key -27006 is 0x9682 in its low
                // 16 bits, giving 0x82 = 130 for even positions and 0x96 = 150 for odd positions
                // before the subtraction.
                val tableKey = KEY_TABLE[chars[0].code and 0xff]
                var evenKey = (key and 0xff) - tableKey
                if (evenKey < 0) {
                    evenKey += 256
                }
                var oddKey = ((key and 0xffff) ushr 8) - tableKey
                if (oddKey < 0) {
                    oddKey += 256
                }
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character, the key for that parity is rotated right by 3
                        // within a byte and XORed with the character just decoded. Every output
                        // therefore depends on all earlier characters of the same parity, so
                        // decoding must run in order from index 0.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // Caching the interned result means each slot is decoded once, and later calls
                // return the same String instance.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }

    override val context: Event = context

    /**
     * Read once per instance at construction, and used as the window title in launchApp.
     */
    override val label: String = decodeString(index = 26003, key = -27006)

    /**
     * Written by the leaf click handler and setSelectedStatic, and read by paintSelection. While
     * it is null, paintSelection draws a zero-size rectangle at the origin.
     */
    private var selectedInterface: WInterface? = null

    @Composable
    private fun buildTree(groups: List<Int>, query: String, visibleOnly: Boolean): Tree<String> {
        return Tree<String> {
            renderNodes(groups, query, visibleOnly)
        }
    }

    @Composable
    private fun TreeScope.renderNodes(
        groups: List<Int>,
        query: String,
        visibleOnly: Boolean,
    ) {
        // Everything hangs under one root branch titled from the string table. Each group then
        // becomes a branch named by its number.
        Branch(decodeString(index = 26041, key = -13671)) {
            groups.forEach { group ->
                Branch(group.toString()) {
                    // Children are fetched again here and filtered by the same rules
                    // findMatchingGroups uses, so a branch lists only matching widgets. With
                    // visibleOnly false, hidden widgets pass too. A leaf's display name falls back
                    // from text to name to empty.
                    context.interfaces().children(group)
                        .filter { widget -> (!visibleOnly || widget.isVisible) && matchesSearch(widget, query) }
                        .forEach { widget ->
                            Leaf(
                                content = listOf(group, widget.index).joinToString(""),
                                name = widget.text ?: widget.name ?: "",
                            )
                        }
                }
            }
        }
    }

    private fun findMatchingGroups(
        visibleOnly: Boolean,
        query: String,
    ): List<Int> {
        // A root index is kept only if at least one child passes. A group with no children is
        // dropped even for a blank query, because any on an empty list is false.
        return context.interfaces().rootIndexes().filter { group ->
            val widgets = context.interfaces().children(group)
            if (visibleOnly) {
                widgets.any { widget ->
                    widget.isVisible && matchesSearch(
                        widget,
                        query,
                    )
                }
            } else {
                widgets.any { widget ->
                    matchesSearch(
                        widget,
                        query,
                    )
                }
            }
        }
    }

    /**
     * A blank query, empty or whitespace only, matches every widget. Otherwise it checks text,
     * then each action, then name, each as a case-insensitive substring, so "ok" matches the text
     * "Book". Null fields and null action entries count as non-matches, not errors.
     */
    private fun matchesSearch(wi: WInterface, query: String): Boolean {
        val text = wi.getText()
        val actions = wi.getActions()
        val name = wi.getName()

        return when {
            query.isBlank() -> true
            text?.contains(query, ignoreCase = true) == true -> true
            actions?.any { it?.contains(query, ignoreCase = true) == true } == true -> true
            name?.contains(query, ignoreCase = true) == true -> true
            else -> false
        }
    }

    private fun findInterface(query: String): WInterface {
        val split = query.split("")
        return when {
            (split.size == 3) -> context.interfaces().component(split[0].toInt(), split[1].toInt(), split[2].toInt())
            (split.size == 2) -> context.interfaces().child(split[0].toInt(), split[1].toInt())
            else -> context.interfaces().child(split[0].toInt(), 0)
        }
    }

    private fun describeInterface(group: Int?, wi: WInterface?): Array<String?> {
        // A non-negative group takes precedence over wi and yields a single line with that group's
        // child count. A null or negative group falls through to the widget branch.
        if (group != null && group >= 0) {
            return arrayOf(decodeString(26036, -2165) + this.context.interfaces().children(group).size)
        }

        if (wi == null) {
            return arrayOf()
        }

        // Produces one label-plus-value line per property. String plus writes a null value as the
        // text "null", so no entry here is null. The actions are joined into one string.
        return arrayOf(
            decodeString(26002, -24970) + wi.getName(),
            decodeString(26034, -32666) + wi.isVisible(),
            decodeString(25988, -17084) + wi.getText(),
            decodeString(26032, -13456) + wi.getActions()?.joinToString(""),
            decodeString(25994, 3518) + wi.getItemId(),
            decodeString(25990, 22205) + wi.getItemStackSize(),
            decodeString(25987, 3671) + wi.isBeingDrawn(),
            decodeString(26013, 3258) + wi.getParentIndex(),
            decodeString(26009, 20345) + wi.getRootIndex(),
            decodeString(25984, 25897) + wi.getIndex(),
            decodeString(26033, 21437) + wi.getUid(),
            decodeString(26038, 7272) + wi.getParentUid(),
            decodeString(26001, -14793) + wi.getForegroundColor(),
            decodeString(26039, -7880) + wi.getFontId(),
            decodeString(25999, 21202) + wi.getAbsolutePosition(),
            decodeString(26035, -8408) + wi.getAbsoluteBounds(),
            decodeString(26012, 9214) + wi.getTextureId(),
            decodeString(26046, 7607) + wi.getSpriteId(),
            decodeString(26022, 31371) + wi.animation,
            decodeString(25998, -7960) + wi.getModelId(),
            decodeString(26040, 10909) + wi.getModelType(),
            decodeString(26007, -29702) + wi.getModelZoom(),
            decodeString(26015, 17934) + wi.getAlpha(),
            decodeString(25985, 1180) + wi.getConfig(),
            decodeString(26047, 18528) + wi.getRenderCycle(),
            decodeString(26000, -17328) + wi.getButtonType(),
            decodeString(25993, -24066) + wi.isTextShadowed(),
            decodeString(26006, 3023) + wi.getShadowColour(),
            decodeString(26037, 19233) + wi.getBorderThickness(),
            decodeString(26011, 15237) + wi.getHeight(),
            decodeString(26023, 32471) + wi.getWidth(),
            decodeString(26010, -25050) + wi.getViewportHeight(),
            decodeString(26043, -25186) + wi.getViewportWidth(),
            decodeString(25986, 5564) + wi.getMarginX(),
            decodeString(26005, 7846) + wi.getMarginY(),
            decodeString(25995, 22297) + wi.getScrollX(),
            decodeString(25996, -7348) + wi.getScrollY(),
            decodeString(26004, -11484) + wi.getRotationX(),
            decodeString(26014, 31951) + wi.getRotationY(),
            decodeString(26045, 18023) + wi.getRotationZ(),
            decodeString(25992, -6904) + wi.isFlippedHorizontally(),
        )
    }

    override fun launchApp() {
        // The open flag stops a second window from opening. It is cleared only in onCloseRequest,
        // which lets the next call open a new window.
        if (open.value) {
            return
        }
        open.value = true
        selectedInterface = null
        // The Compose application runs on a separate thread with exitProcessOnExit false, so
        // closing the window ends only that application loop, not the calling process.
        thread {
            application(exitProcessOnExit = false) {
                Window(title = label, onCloseRequest = {
                    open.value = false
                    exitApplication()
                }) {
                    // This state lives only as long as the window. Reopening starts with an empty
                    // query, visibleOnly off and no details.
                    var query by remember { mutableStateOf("") }
                    var visibleOnly by remember { mutableStateOf(false) }
                    var details by remember { mutableStateOf(emptyArray<String?>()) }
                    // Recomputed on each recomposition, so typing or toggling the checkbox
                    // refilters both the group list and the leaves.
                    val tree = buildTree(findMatchingGroups(visibleOnly, query), query, visibleOnly)

                    Column {
                        Row {
                            TextField(value = query, onValueChange = { query = it })
                            Checkbox(checked = visibleOnly, onCheckedChange = { visibleOnly = it })
                        }
                        Row {
                            Bonsai(
                                tree = tree,
                                modifier = Modifier.weight(1f),
                                onClick = { node ->
                                    tree.toggleExpansion(node)
                                    if (node is LeafNode) {
                                        val widget = findInterface(node.content)
                                        selectedInterface = widget
                                        details = describeInterface(null, widget)
                                    }
                                },
                            )
                            Column(modifier = Modifier.weight(1f)) {
                                // Each entry gets its own Text, and a null entry shows as empty.
                                details.forEach { Text(it.orEmpty()) }
                            }
                        }
                    }
                }
            }
        }
    }

    // The names 004's panel view (WidgetTreePanel) calls.
    fun findMatchingGroupsStatic(visibleOnly: Boolean, query: String): List<Int> = findMatchingGroups(visibleOnly, query)

    @Composable
    fun buildTreeStatic(groups: List<Int>, query: String, visibleOnly: Boolean): Tree<String> = buildTree(groups, query, visibleOnly)

    /**
     * Lets the panel view set the same selection that paintSelection outlines.
     */
    fun setSelectedStatic(wi: WInterface?) {
        selectedInterface = wi
    }

    fun findInterfaceStatic(query: String): WInterface = findInterface(query)

    /**
     * Nulls become empty strings so callers get a non-null array. Unlike the window, callers here
     * always pass a group, so any non-negative group returns the count line instead of widget
     * details.
     */
    fun describeInterfaceStatic(group: Int, wi: WInterface?): Array<String> =
        describeInterface(group, wi).map { it.orEmpty() }.toTypedArray()

    /**
     * Draws nothing while the window is closed. Otherwise it leaves the passed Graphics set to
     * green and outlines the selection's absolute bounds, or an empty rectangle at (0,0) when
     * there is no selection or no bounds.
     */
    fun paintSelection(g: Graphics) {
        if (!open.value) {
            return
        }

        g.color = Color.GREEN
        val bounds: Rectangle = selectedInterface?.getAbsoluteBounds() ?: Rectangle()
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height)
    }
}
