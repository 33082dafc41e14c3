/*
 * Provides a desktop inspector for the client's interfaces. launch opens a Compose window on its
 * own thread, guarded by flag(). The window code reaches the private members through the
 * companion's bridge functions. Those members filter root indices by a text rule, build the branch
 * tree, parse typed indices and list a node's properties. The selected node is shared between the
 * window, which sets it, and paintSelection, which outlines its bounds on the client's graphics.
 * Every label is fetched through decode by numeric id, and the result is cached per slot.
 */
package org.lorvenor

import androidx.compose.runtime.Composable
import androidx.compose.ui.window.application
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.tree.Tree
import cafe.adriel.bonsai.core.tree.TreeScope
import java.awt.Color
import java.awt.Graphics
import java.awt.Rectangle
import kotlin.concurrent.thread
import org.lorvenor.api.wrappers.WInterface

class InterfaceExplorer(override val context: Client) : Checker(context) {
    override val title: String = decode(-32649, 16369)

    // UI state
    private var selected: WInterface? = null

    override fun launch() {
        // While flag() is true, later calls return at once and no second window is opened. The
        // flag is set before the thread starts, so two quick calls cannot both get past this
        // check.
        if (flag().value) return
        flag().value = true
        selected = null
        // The window runs on a separate thread because runApplication blocks until the application
        // exits.
        thread(start = true) { runApplication(this@InterfaceExplorer) }
    }

    @Composable
    private fun buildTree(root: List<Int>, rule: String, isHideEnabled: Boolean): Tree<String> = Tree {
        renderBranch(root, rule, isHideEnabled)
    }

    @Composable
    private fun TreeScope.renderBranch(root: List<Int>, rule: String, isHideEnabled: Boolean) {
        // The rule and hide arguments are passed to BranchListContent in the opposite order from
        // this function's parameters.
        Branch(decode(-32682, 10038)) {
            BranchListContent(root, this@InterfaceExplorer, isHideEnabled, rule).renderBranches(this@Branch)
        }
    }

    /**
     * A root index is kept when at least one of its direct children passes the filter. With hiding
     * on, that child must also be visible. A root with no children is never kept, even for a blank
     * rule. Example: root 7 whose only matching child is invisible appears with hiding off but not
     * with it on.
     */
    private fun findMatchingRoots(isHideEnabled: Boolean, rule: String): List<Int> {
        val roots = mutableListOf<Int>()
        for (idx in context.interfaces.rootIndices()) {
            val hit = context.interfaces.childrenOf(idx).let {
                if (isHideEnabled) it.any { c -> c.isVisible && matchesFilter(c, rule) }
                else it.any { c -> matchesFilter(c, rule) }
            }
            if (hit) roots += idx
        }
        return roots
    }

    private fun matchesFilter(node: WInterface, rule: String): Boolean {
        val text = node.text
        val actions = node.actions
        val name = node.name
        // A blank rule accepts every node, so the filter is a no-op until the user types something
        // other than whitespace.
        if (rule.isBlank()) return true
        // Each field is tested as a case-insensitive substring, so a rule of "ok" matches text
        // "OK". Null fields and null action entries never match.
        if (text?.contains(rule, ignoreCase = true) == true) return true
        if (actions?.any { it?.contains(rule, ignoreCase = true) == true } == true) return true
        if (name?.contains(rule, ignoreCase = true) == true) return true
        return false
    }

    private fun parseInterface(input: String): WInterface {
        val parts = input.split("")
        // The number of parts picks the interfaceAt overload: three or two indices are used as
        // given, and any other count uses only the first part with 0 as the second. toInt throws
        // NumberFormatException on a part that is not a number.
        return when (parts.size) {
            3 -> context.interfaces.interfaceAt(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
            2 -> context.interfaces.interfaceAt(parts[0].toInt(), parts[1].toInt())
            else -> context.interfaces.interfaceAt(parts[0].toInt(), 0)
        }
    }

    private fun describe(id: Int?, child: WInterface?): Array<String> = when {
        // A non-negative id takes priority over child and yields a single line, a label plus the
        // root's child count. A negative or null id with a null child gives an empty array.
        id != null && id >= 0 -> {
            val childCount = context.interfaces.childrenOf(id).size
            arrayOf(decode(-32644, 22002) + childCount)
        }

        child != null -> {
            // Each line is a decoded label concatenated with the property value, so null values
            // appear as the text "null".
            arrayOf(
                decode(-32643, -17204) + child.name,
                decode(-32646, -28163) + child.isVisible,
                decode(-32651, -16394) + child.text,
                decode(-32663, 28041) + child.actions?.joinToString(""),
                decode(-32667, -31386) + child.itemId,
                decode(-32670, 31999) + child.itemStackSize,
                decode(-32656, 27468) + child.isBeingDrawn,
                decode(-32684, 23132) + child.parentIndex,
                decode(-32674, 3148) + child.rootIndex,
                decode(-32669, 2457) + child.index,
                decode(-32683, 3748) + child.uid,
                decode(-32668, 28143) + child.parentUid,
                decode(-32666, -8343) + child.foregroundColor,
                decode(-32653, 9255) + child.fontId,
                decode(-32658, -11520) + child.absolutePosition,
                decode(-32660, -27050) + child.absoluteBounds,
                decode(-32657, -10368) + child.textureId,
                decode(-32662, -20204) + child.spriteId,
                decode(-32664, -22542) + child.animation,
                decode(-32652, -27461) + child.modelId,
                decode(-32655, 23099) + child.modelType,
                decode(-32654, 3878) + child.modelZoom,
                decode(-32672, -28741) + child.alpha,
                decode(-32647, -26676) + child.config,
                decode(-32676, 13781) + child.renderCycle,
                decode(-32685, -26822) + child.buttonType,
                decode(-32673, 2629) + child.isTextShadowed,
                decode(-32650, 1199) + child.shadowColour,
                decode(-32675, 15955) + child.borderThickness,
                decode(-32641, -8888) + child.height,
                decode(-32702, 27883) + child.width,
                decode(-32665, 6064) + child.viewportHeight,
                decode(-32659, 16365) + child.viewportWidth,
                decode(-32645, -23749) + child.marginX,
                decode(-32681, -8307) + child.marginY,
                decode(-32686, -7625) + child.scrollX,
                decode(-32701, 12570) + child.scrollY,
                decode(-32687, 8802) + child.rotationX,
                decode(-32671, -11772) + child.rotationY,
                decode(-32677, -21414) + child.rotationZ,
                decode(-32678, -21134) + child.isFlippedHorizontally,
            )
        }

        else -> emptyArray()
    }

    // Draw highlight of selected node
    fun paintSelection(g: Graphics) {
        // Nothing is drawn while the inspector is closed. With no selection, a zero-size Rectangle
        // at the origin is drawn.
        if (!flag().value) return
        g.color = Color.GREEN
        val bounds = selected?.absoluteBounds ?: Rectangle()
        g.drawRect(bounds.x, bounds.y, bounds.width, bounds.height)
    }

    companion object {
        const val depthLimit = 8

        private val encodedStrings: Array<String?>
        /**
         * A lazy cache filled by decode, with one slot per encoded string and the same 50 slots as
         * encodedStrings.
         */
        private val decodedStrings = arrayOfNulls<String>(50)
        /**
         * Holds 256 entries, indexed by the low byte of an encoded string's first character.
         */
        private val shiftTable = intArrayOf(
            122, 15, 46, 17, 251, 233, 71, 19, 20, 254, 213, 158, 27, 186, 249, 50,
            133, 61, 220, 72, 5, 179, 67, 234, 92, 196, 204, 54, 93, 108, 162, 105,
            238, 197, 130, 144, 181, 242, 82, 59, 185, 171, 228, 109, 81, 77, 89, 119,
            192, 142, 202, 154, 255, 155, 227, 134, 63, 139, 195, 211, 56, 4, 194, 160,
            229, 2, 203, 156, 112, 239, 128, 232, 209, 215, 0, 94, 64, 62, 83, 25,
            245, 237, 88, 184, 235, 6, 175, 30, 47, 48, 146, 7, 58, 37, 75, 188,
            177, 41, 74, 166, 35, 151, 187, 178, 45, 21, 69, 68, 138, 120, 247, 79,
            80, 225, 191, 223, 167, 132, 111, 199, 163, 131, 210, 126, 136, 236, 121, 206,
            244, 250, 31, 78, 40, 117, 28, 164, 200, 246, 208, 36, 230, 14, 216, 107,
            217, 149, 66, 42, 143, 53, 145, 140, 34, 103, 24, 13, 43, 73, 52, 9,
            240, 100, 190, 147, 222, 174, 16, 70, 124, 87, 3, 106, 102, 205, 22, 153,
            32, 29, 137, 182, 221, 12, 231, 152, 157, 97, 86, 96, 129, 141, 49, 180,
            115, 168, 65, 116, 201, 173, 253, 148, 38, 84, 183, 159, 90, 57, 101, 11,
            193, 212, 135, 248, 252, 1, 125, 169, 95, 207, 226, 33, 241, 224, 8, 118,
            127, 176, 60, 39, 172, 110, 218, 55, 189, 113, 150, 114, 18, 10, 44, 170,
            198, 26, 123, 161, 23, 165, 99, 214, 104, 91, 51, 85, 243, 98, 219, 76)
        /**
         * Cycled by character position modulo 7 while unpacking.
         */
        private val keyTable = intArrayOf(20, 36, 29, 124, 63, 88, 102)

        init {
            val unpackedStrings = arrayOfNulls<String>(50)
            var count = 0
            var data = ""
            var length = data.length
            // The first chunk's length is fixed. Every later chunk length is read from the
            // character just before that chunk.
            var chunkLength = 12
            var offset = -1
            var key = 74
            var secondPart = false
            // Each chunk is preceded by a length char; two data blocks use different keys
            if (data.length > 0)
            while (true) {
                // offset starts at -1 and is incremented here to step over the length character.
                // Example: the first pass reads chars 0..11, offset becomes 12, data[12] gives the
                // next length, and the next pass starts at 13.
                offset++
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                for (j in chars.indices) {
                    // Each character is XORed with the block key combined with keyTable[j % 7].
                    chars[j] = (chars[j].code xor (key xor keyTable[j % 7])).toChar()
                }
                unpackedStrings[count++] = String(chars).intern()
                offset += chunkLength
                if (offset < length) {
                    chunkLength = data[offset].code
                    continue
                }
                // After the first block is exhausted, the loop switches to the second block with
                // its own key and starting chunk length. It stops after the second block.
                if (secondPart) break
                data = ""
                length = data.length
                chunkLength = 7
                offset = -1
                key = 42
                secondPart = true
            }
            encodedStrings = unpackedStrings
        }

        /**
         * These bridges let the window and branch code call the private members on a given
         * explorer instance.
         */
        fun matches(explorer: InterfaceExplorer, node: WInterface, rule: String): Boolean {
            return explorer.matchesFilter(node, rule)
        }

        fun findRoots(explorer: InterfaceExplorer, hide: Boolean, text: String): List<Int> {
            return explorer.findMatchingRoots(hide, text)
        }

        fun parseInterfaceWith(explorer: InterfaceExplorer, text: String): WInterface {
            return explorer.parseInterface(text)
        }

        fun setSelected(explorer: InterfaceExplorer, wInterface: WInterface?) {
            explorer.selected = wInterface
        }

        fun describeWith(explorer: InterfaceExplorer, i: Int?, wInterface: WInterface?): Array<String> {
            return explorer.describe(i, wInterface)
        }

        @Composable
        fun buildTreeWith(explorer: InterfaceExplorer, roots: List<Int>, text: String, hide: Boolean): Tree<String> {
            return explorer.buildTree(roots, text, hide)
        }

        private fun runApplication(explorer: InterfaceExplorer) {
            // exitProcessOnExit = false means closing the inspector ends only this Compose
            // application, not the client's process.
            application(exitProcessOnExit = false) { InspectorWindow(explorer) }
        }

        private fun decode(id: Int, seed: Int): String {
            // The id is XORed with 0xffff8072 and masked to 16 bits. Example: -32649 is
            // 0xFFFF8077, which gives slot 5.
            val slot = id xor 0xffff8072.toInt() and '\uffff'.code
            // A missing encoded entry returns an empty string and is not cached.
            if (encodedStrings[slot] == null) return ""
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                val first = chars[0].code and 255
                val shift = shiftTable[first]
                // Both keys start from a byte of seed minus the table shift, wrapped into 0..255.
                // Example: seed 16369 (0x3FF1) with shift 100 gives an even key of 241 - 100 = 141
                // and an odd key of 63 - 100 + 256 = 219.
                var evenKey = (seed and 255) - shift
                if (evenKey < 0) evenKey += 256
                var oddKey = ((seed and 65535) ushr 8) - shift
                if (oddKey < 0) oddKey += 256
                for (pos in chars.indices) {
                    val c = chars[pos]
                    if (pos % 2 == 0) {
                        chars[pos] = (c.code xor evenKey).toChar()
                        // The key is rotated right by 3 within 8 bits, XORed with the character
                        // just decoded, and masked to a byte. Because each key depends on earlier
                        // output, positions must be processed in order.
                        evenKey = ((evenKey ushr 3) or (evenKey shl 5)) xor chars[pos].code and 255
                    } else {
                        chars[pos] = (c.code xor oddKey).toChar()
                        oddKey = ((oddKey ushr 3) or (oddKey shl 5)) xor chars[pos].code and 255
                    }
                }
                // Later calls for the same slot return this cached, interned string without
                // decoding again.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]!!
        }
    }
}
