/*
 * Shows a desktop window, on its own thread, that lists interface ids as tree branches and their
 * components as leaves, filtered by a search text box and a visible-only checkbox. Clicking a node
 * fills a details list: a component count for an id branch, or a property dump for a component
 * leaf, which also becomes the highlighted component. paint draws the highlighted component's
 * absolute bounds in green while the window is open, so the tree and the overlay share the
 * highlighted field. Labels come from decodeString, which reads slots that the companion's init
 * fills. Public and companion wrappers let other views reach the private helpers.
 */
package org.lorvenor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.Checkbox
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import cafe.adriel.bonsai.core.Bonsai
import cafe.adriel.bonsai.core.node.Branch
import cafe.adriel.bonsai.core.node.BranchNode
import cafe.adriel.bonsai.core.node.Leaf
import cafe.adriel.bonsai.core.tree.Tree
import cafe.adriel.bonsai.core.tree.TreeScope
import java.awt.Color
import java.awt.Graphics
import java.awt.Rectangle
import kotlin.concurrent.thread
import org.lorvenor.api.wrappers.WInterface

class InterfaceTreePanel(
    override val context: ClientContext,
) : BaseTreePanel(context) {
    /**
     * The window title, resolved once when the panel is built.
     */
    override val title = decodeString(-15330, -25086)

    /**
     * Set by leaf clicks and setHighlighted and read by paint; null makes paint outline an empty
     * rectangle at the origin.
     */
    private var highlighted: WInterface? = null

    override fun startApp() {
        // The open flag keeps a second call from starting a second window while one is showing.
        if (openState().value) return
        openState().value = true
        highlighted = null
        // The Compose application blocks until its window closes, so it runs on a new thread to
        // keep the caller free.
        thread(start = true) {
            // With exitProcessOnExit false, closing this window ends only this application and
            // leaves the JVM running.
            application(exitProcessOnExit = false) {
                Window(
                    onCloseRequest = {
                        openState().value = false
                        exitApplication()
                    },
                    title = title,
                ) {
                    var search by remember { mutableStateOf("") }
                    var visibleOnly by remember { mutableStateOf(false) }
                    // Holds the lines shown under the tree; it starts empty, so nothing shows
                    // until a node is clicked.
                    var details by remember { mutableStateOf(emptyArray<String?>()) }
                    Column {
                        Row {
                            TextField(value = search, onValueChange = { search = it })
                            Checkbox(checked = visibleOnly, onCheckedChange = { visibleOnly = it })
                        }
                        // The tree is rebuilt on every recomposition, so each edit to the search
                        // text or checkbox refilters ids and leaves.
                        Bonsai(
                            tree = createTree(findMatchingIds(visibleOnly, search), search, visibleOnly),
                            onClick = { node ->
                                if (node is BranchNode) {
                                    // Only id branches carry a numeric label; any label that does
                                    // not parse gives null, and describe then returns an empty
                                    // array.
                                    details = describe(node.content.toIntOrNull(), null)
                                } else {
                                    // A leaf label is turned back into a component, and that
                                    // component becomes the one paint outlines.
                                    val wi = parseInterface(node.content)
                                    highlighted = wi
                                    details = describe(null, wi)
                                }
                            },
                        )
                        // Null entries are shown as empty lines rather than the text "null".
                        for (line in details) {
                            Text(line.orEmpty())
                        }
                    }
                }
            }
        }
    }

    @Composable
    private fun createTree(
        entries: List<Int>,
        search: String,
        visible: Boolean,
    ): Tree<String> = Tree { composeBranch(this, entries, search, visible) }

    @Composable
    private fun composeBranch(
        scope: TreeScope,
        entries: List<Int>,
        search: String,
        visible: Boolean,
    ) {
        // One root branch holds a branch for each matching id.
        scope.Branch(decodeString(-15349, 23370)) {
            for (id in entries) {
                Branch(id.toString()) {
                    for (wi in context.interfaces().components(id)) {
                        // Uses the same test as findMatchingIds, so each id branch passed in has
                        // at least one leaf under it.
                        if ((!visible || wi.isVisible) && matchesWidget(wi, search)) {
                            Leaf(id.toString() + "" + wi.index)
                        }
                    }
                }
            }
        }
    }

    /**
     * Keeps the ids, in the order interfaceIds yields them, that have at least one component
     * passing the search and, when visible is set, also being visible.
     */
    private fun findMatchingIds(
        visible: Boolean,
        search: String,
    ): List<Int> {
        val result = mutableListOf<Int>()

        for (id in context.interfaces().interfaceIds()) {
            val match =
                if (visible) {
                    context.interfaces().components(id).any { it.isVisible && matchesWidget(it, search) }
                } else {
                    context.interfaces().components(id).any { matchesWidget(it, search) }
                }
            if (match) result.add(id)
        }

        return result
    }

    /**
     * A blank search matches every component; otherwise the text, any single action, or the name
     * must contain the search, ignoring case, and null fields or actions are skipped.
     */
    private fun matchesWidget(
        wi: WInterface,
        search: String,
    ): Boolean {
        val text = wi.text
        val actions = wi.actions
        val name = wi.name
        if (search.isBlank()) return true
        text?.let { if (it.contains(search, true)) return true }
        actions?.forEach { action -> if (action?.contains(search, true) == true) return true }
        name?.let { if (it.contains(search, true)) return true }
        return false
    }

    /**
     * The part count decides the lookup: three parts name a component, two a child, and any other
     * count takes child 0 of the first number. Any part that is not a number throws
     * NumberFormatException.
     */
    private fun parseInterface(value: String): WInterface? {
        val parts = value.split("")
        return when (parts.size) {
            3 -> context.interfaces().getComponent(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
            2 -> context.interfaces().getChild(parts[0].toInt(), parts[1].toInt())
            else -> context.interfaces().getChild(parts[0].toInt(), 0)
        }
    }

    private fun describe(
        ref: Int?,
        wi: WInterface?,
    ): Array<String?> =
        when {
            // The id test comes first, so a non-negative ref wins even when a component is also
            // given; describeOf(-1, wi) falls through to the component dump.
            ref != null && ref >= 0 -> {
                arrayOf(
                    decodeString(-15310, 18857) + context.interfaces().components(ref).size.toString(),
                )
            }

            // Each line is a label followed by the value's string form, so null properties print
            // as "null".
            wi != null -> {
                arrayOf(
                    decodeString(-15302, -5137) + wi.name,
                    decodeString(-15311, -27790) + wi.isVisible,
                    decodeString(-15353, 19473) + wi.text,
                    decodeString(-15303, 17309) + wi.actions?.joinToString(""),
                    decodeString(-15343, 29361) + wi.itemId,
                    decodeString(-15340, -13756) + wi.itemStackSize,
                    decodeString(-15345, 25411) + wi.isBeingDrawn,
                    decodeString(-15351, 3910) + wi.parentIndex,
                    decodeString(-15347, 14454) + wi.rootIndex,
                    decodeString(-15307, -28343) + wi.index,
                    decodeString(-15358, -26604) + wi.uid,
                    decodeString(-15309, -27902) + wi.parentUid,
                    decodeString(-15360, -13085) + wi.foregroundColor,
                    decodeString(-15333, -2010) + wi.fontId,
                    decodeString(-15301, -27252) + wi.absolutePosition,
                    decodeString(-15359, 5340) + wi.absoluteBounds,
                    decodeString(-15332, 21223) + wi.textureId,
                    decodeString(-15337, 4616) + wi.spriteId,
                    decodeString(-15342, 25550) + wi.animation,
                    decodeString(-15335, -17103) + wi.modelId,
                    decodeString(-15329, 28318) + wi.modelType,
                    decodeString(-15341, -11585) + wi.modelZoom,
                    decodeString(-15352, 5267) + wi.alpha,
                    decodeString(-15357, -15503) + wi.config,
                    decodeString(-15346, -9610) + wi.renderCycle,
                    decodeString(-15315, -15680) + wi.buttonType,
                    decodeString(-15316, 7752) + wi.isTextShadowed,
                    decodeString(-15339, 27946) + wi.shadowColour,
                    decodeString(-15297, 13789) + wi.borderThickness,
                    decodeString(-15355, 24569) + wi.height,
                    decodeString(-15350, 25567) + wi.width,
                    decodeString(-15306, 16361) + wi.viewportHeight,
                    decodeString(-15312, -3811) + wi.viewportWidth,
                    decodeString(-15344, -29778) + wi.marginX,
                    decodeString(-15305, 26140) + wi.marginY,
                    decodeString(-15331, -22466) + wi.scrollX,
                    decodeString(-15308, -31943) + wi.scrollY,
                    decodeString(-15300, -20729) + wi.rotationX,
                    decodeString(-15356, -18611) + wi.rotationY,
                    decodeString(-15299, 13847) + wi.rotationZ,
                    decodeString(-15354, -5266) + wi.isFlippedHorizontally,
                )
            }

            else -> emptyArray()
        }

    /**
     * Launching from the panel framework uses the same guarded start as startApp.
     */
    override fun launch() = startApp()

    // The calls of the panel view (InterfaceTreePanelContent).
    fun findMatchingIdsOf(visible: Boolean, search: String): MutableList<Int> = findMatchingIds(visible, search).toMutableList()

    @Composable
    fun createTreeOf(entries: List<Int>, search: String, visible: Boolean): Tree<String> = createTree(entries, search, visible)

    fun setHighlighted(wi: WInterface?) {
        highlighted = wi
    }

    fun parseInterfaceOf(value: String): WInterface? = parseInterface(value)

    /**
     * Unlike describe, the result never holds nulls, as each null line becomes an empty string.
     */
    fun describeOf(ref: Int, wi: WInterface?): Array<String> = describe(ref, wi).map { it.orEmpty() }.toTypedArray()

    fun paint(graphics: Graphics) {
        // Nothing is drawn while the window is closed, even if a component is still highlighted.
        if (!openState().value) return
        graphics.color = Color.GREEN
        // With no highlight, a new Rectangle has zero position and size.
        val bounds = highlighted?.absoluteBounds ?: Rectangle()
        graphics.drawRect(bounds.x, bounds.y, bounds.width, bounds.height)
    }

    companion object {
        const val maxDepth = 8

        // The calls of the leaf renderer (InterfaceTreeRenderer) and the tree-root body (TreeNodeContent).
        fun matchesWidget(panel: InterfaceTreePanel, wi: WInterface, search: String): Boolean = panel.matchesWidget(wi, search)

        /**
         * Lets callers outside composable code run the branch body by passing the Composer and
         * changed flags themselves.
         */
        fun composeBranchOf(
            panel: InterfaceTreePanel, scope: TreeScope, entries: List<Int>, search: String, visible: Boolean,
            composer: Composer, changed: Int,
        ) {
            val body: @Composable TreeScope.() -> Unit = { panel.composeBranch(this, entries, search, visible) }
            // A composable lambda is a ComposableLambda; Kotlin's cast to a function type would check its arity.
            (body as ComposableLambda).invoke(scope, composer, changed)
        }

        /**
         * Seven per-position values mixed into the block key; position i uses entry i % 7, so the
         * pattern repeats every seven characters.
         */
        private val blockSalt = intArrayOf(119, 31, 109, 93, 77, 15, 27)

        // Substitution table indexed by the first character of an encrypted string.
        private val keyTable =
            intArrayOf(
                126, 183, 52, 205, 231, 41, 14, 194, 172, 80,
                5, 45, 184, 155, 212, 31, 83, 132, 21, 213,
                85, 114, 70, 50, 180, 187, 129, 176, 0, 13,
                250, 238, 60, 98, 43, 65, 221, 103, 152, 158,
                209, 102, 58, 125, 146, 249, 90, 18, 131, 181,
                111, 198, 16, 11, 248, 22, 230, 169, 53, 104,
                207, 251, 17, 95, 255, 124, 69, 68, 246, 106,
                236, 178, 12, 203, 86, 170, 19, 32, 143, 54,
                202, 245, 253, 190, 8, 199, 92, 145, 159, 214,
                217, 123, 79, 3, 135, 66, 4, 133, 20, 29,
                115, 56, 161, 177, 200, 173, 81, 252, 191, 108,
                254, 204, 151, 39, 84, 119, 216, 149, 240, 186,
                234, 25, 82, 74, 201, 239, 242, 130, 1, 144,
                48, 2, 233, 219, 110, 89, 222, 99, 120, 147,
                167, 44, 166, 241, 218, 232, 206, 243, 157, 128,
                175, 71, 185, 193, 24, 192, 229, 228, 156, 142,
                72, 26, 160, 112, 7, 215, 182, 94, 195, 113,
                23, 15, 37, 139, 88, 121, 91, 40, 225, 210,
                34, 220, 154, 64, 96, 163, 35, 30, 57, 105,
                97, 62, 227, 100, 93, 136, 59, 138, 164, 153,
                197, 6, 226, 77, 122, 116, 237, 188, 141, 28,
                196, 179, 168, 101, 211, 247, 27, 67, 117, 208,
                10, 171, 38, 244, 51, 9, 76, 127, 165, 137,
                174, 55, 189, 33, 107, 61, 47, 87, 63, 75,
                42, 36, 78, 224, 109, 223, 235, 148, 46, 162,
                73, 150, 118, 140, 134, 49,
            )

        /**
         * One slot per string id, filled by init; a null slot makes decodeString return an empty
         * string.
         */
        private val encrypted: Array<String?>
        /**
         * Decoded strings, filled the first time each slot is asked for, so each slot is decoded
         * at most once.
         */
        private val cache: Array<String?>

        init {
            // Unpacks two length-prefixed blocks of encrypted strings.
            val decoded = arrayOfNulls<String>(50)
            // count is the next free slot in decoded, shared across both blocks, so the second
            // block's strings follow the first block's.
            var count = 0
            var data = ""
            var chunk = 12
            // pos starts at -1 because each pass increments it before reading, skipping the length
            // character that precedes each chunk.
            var pos = -1
            var key = 110
            var lastBlock = false
            if (data.length > 0)
            while (true) {
                pos++
                val chars = data.substring(pos, pos + chunk).toCharArray()
                for (i in chars.indices) {
                    // Each character is xored with the block key mixed with the salt for its
                    // position, so equal characters at different positions decode differently.
                    chars[i] = (chars[i].code xor (key xor blockSalt[i % 7])).toChar()
                }
                decoded[count++] = String(chars).intern()
                pos += chunk
                // The character after a chunk gives the next chunk's length; when none is left,
                // the first block hands over to the second with its own starting length and key.
                if (pos < data.length) {
                    chunk = data[pos].code
                    continue
                }
                // The second time the data runs out the loop stops, so at most two blocks are
                // read.
                if (lastBlock) break
                data = ""
                chunk = 15
                pos = -1
                key = 125
                lastBlock = true
            }
            encrypted = decoded
            cache = arrayOfNulls(50)
        }

        private fun decodeString(
            id: Int,
            seed: Int,
        ): String {
            // The xor and 16-bit mask map an id to a slot: -15330 is 0xffffc41e, which xor
            // 0xffffc41c gives 2.
            val index = (id xor 0xffffc41c.toInt()) and 0xffff
            if (encrypted[index] == null) return ""
            if (cache[index] == null) {
                val chars = encrypted[index]!!.toCharArray()
                // The first character's low byte picks an offset from keyTable that is taken off
                // both starting keys.
                val offset = keyTable[chars[0].code and 0xff]
                // The seed's low byte starts the key for even positions and its second byte starts
                // the key for odd ones; seed 23370 (0x5B4A) gives 74 and 91 before the offset, and
                // a negative result wraps by adding 256.
                var evenKey = (seed and 0xff) - offset
                if (evenKey < 0) evenKey += 256
                var oddKey = ((seed and 0xffff) ushr 8) - offset
                if (oddKey < 0) oddKey += 256
                for (i in chars.indices) {
                    if (i % 2 == 0) {
                        chars[i] = (chars[i].code xor evenKey).toChar()
                        // After each character the key is rotated right by 3 within 8 bits and
                        // xored with the decoded character, so every character depends on all
                        // earlier ones of the same parity and must be decoded front to back.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[i].code) and 0xff
                    } else {
                        chars[i] = (chars[i].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[i].code) and 0xff
                    }
                }
                // The interned result is stored so later calls with the same id skip the loop.
                cache[index] = String(chars).intern()
            }
            return cache[index]!!
        }
    }
}
