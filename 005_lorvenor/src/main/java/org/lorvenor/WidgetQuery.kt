/*
 * Reads the client's widget table through ClientContext and wraps its non-null entries as
 * WInterface objects, addressed by group id and component index. Each query re-reads the table and
 * the group-visibility flags at call time; the class itself keeps only the context. A group counts
 * as loaded only when its visibility flag is true. getComponents applies that check, and
 * getComponent, the display checks and findComponent all build on it. The companion object holds a
 * keyed character decoder that caches each result per slot after first use.
 */
package org.lorvenor

import java.util.function.Predicate
import org.lorvenor.api.wrappers.WInterface
import unnamed.WidgetCache

class WidgetQuery(private val context: ClientContext) {

    /**
     * Fetched from the client on every access rather than stored in this class.
     */
    val cache: WidgetCache
        get() = context.getClientInfo().getWidgetCache()

    fun getVisibilityFlags(): BooleanArray {
        // The non-null assertion throws a NullPointerException when the client has no visibility
        // array, whereas the other methods here return empty or false in that case.
        return context.getClientInfo().getGroupVisibility()!!
    }

    // A packed widget id holds the group in the high 16 bits and the component in the low 16 bits.
    fun getGroupId(packed: Int): Int {
        // Example: 0x00A30005 gives group 0xA3 (163); ushr keeps the result non-negative even when
        // the top bit is set.
        return packed ushr 16
    }

    fun getComponentId(packed: Int): Int {
        // Example: 0x00A30005 gives component 5.
        return packed and 0xFFFF
    }

    fun getComponentType(packed: Int): Int {
        // Takes the six bits starting at bit 11, so the result lies in 0..63; example: 0x5800
        // shifted right by 11 is 11, and masking leaves 11.
        return (packed shr 11) and 0x3F
    }

    fun isHidden(packed: Int): Boolean {
        // True when bit 21 is set, for example for 0x00200000.
        return (packed shr 21) and 1 != 0
    }

    fun getPackedComponent(packed: Int): WInterface? {
        // Goes through getComponent, so it returns null when the group is not loaded or no
        // component has that index.
        return getComponent(getGroupId(packed), getComponentId(packed))
    }

    fun getAllComponents(): List<WInterface> {
        // A missing table, group grid or visibility array yields an empty list instead of an
        // error.
        val groupData = context.getClientInfo().getWidgetTable() ?: return mutableListOf()
        val grid = groupData.getGroups() ?: return mutableListOf()
        val visibility = context.getClientInfo().getGroupVisibility() ?: return mutableListOf()
        val result = mutableListOf<WInterface>()

        for (groupIndex in grid.indices) {
            // Groups beyond the end of the visibility array are never examined, so a grid longer
            // than the flags is cut to the flags' length.
            if (groupIndex >= visibility.size) break
            if (!visibility[groupIndex]) continue
            val group = grid[groupIndex] ?: continue
            for (componentIndex in group.indices) {
                val component = group[componentIndex] ?: continue
                result.add(WInterface(context, component, componentIndex))
            }
        }
        return result
    }

    fun getAllDescendants(): List<WInterface> {
        val all = mutableListOf<WInterface>()
        val top = getAllComponents()
        for (component in top) {
            val descendants = mutableListOf<WInterface>()
            descendants.add(component)
            var next = 0
            // Breadth-first walk where the list itself is the queue: next marks the first entry
            // whose children haven't been appended, and the loop ends when it reaches the end. A
            // root with children A and B, where A has child C, gives root, A, B, C.
            while (next < descendants.size) descendants.addAll(descendants[next++].getChildren())
            all.addAll(descendants)
        }
        return all
    }

    fun getVisibleIndices(): List<Int> {
        val groupData = context.getClientInfo().getWidgetTable() ?: return mutableListOf()
        val grid = groupData.getGroups() ?: return mutableListOf()
        val visibility = context.getClientInfo().getGroupVisibility() ?: return mutableListOf()
        val result = mutableListOf<Int>()
        for (index in grid.indices) {
            if (index >= visibility.size) break
            // Only indices below both the grid size and the visibility array size can appear.
            if (visibility[index]) result.add(index)
        }
        return result
    }

    fun isLoaded(groupId: Int): Boolean {
        // Rejects negative ids before they are used to index the array.
        if (groupId < 0) return false
        val visibility = context.getClientInfo().getGroupVisibility() ?: return false
        if (groupId >= visibility.size) return false
        return visibility[groupId]
    }

    fun getComponents(groupId: Int): List<WInterface> {
        if (groupId < 0) return mutableListOf()
        // isLoaded also rejects negative ids, so the earlier check only returns sooner.
        if (!isLoaded(groupId)) return mutableListOf()

        val groupData = context.getClientInfo().getWidgetTable() ?: return mutableListOf()
        val grid = groupData.getGroups() ?: return mutableListOf()
        // Guards the grid lookup below, because the visibility array and the grid can differ in
        // length.
        if (grid.size <= groupId) return mutableListOf()
        val result = mutableListOf<WInterface>()
        val group = grid[groupId] ?: return mutableListOf()
        for (componentIndex in group.indices) {
            // Null slots are skipped, so the indices carried by the results can have gaps.
            val component = grid[groupId]?.get(componentIndex)
            if (component != null) {
                result.add(WInterface(context, component, componentIndex))
            }
        }
        return result
    }

    fun getComponent(groupId: Int, componentIndex: Int): WInterface? {
        if (componentIndex < 0) return null
        // Linear scan over the group's wrapped components; the first whose getIndex matches is
        // returned, so cost grows with group size.
        val components = getComponents(groupId)
        for (component in components) {
            if (component.getIndex() != componentIndex) continue
            return component
        }
        return null
    }

    fun getChildComponent(groupId: Int, componentIndex: Int, childIndex: Int): WInterface? {
        val component = getComponent(groupId, componentIndex) ?: return null
        // childIndex is passed to getChild without any range check here.
        return component.getChild(childIndex)
    }

    fun isGroupDisplayed(groupId: Int): Boolean {
        // A group counts as displayed through its component at index 0; if that component is
        // missing, the result is false even when others exist.
        val component = getComponent(groupId, 0) ?: return false
        return component.isBeingDisplayed()
    }

    fun isComponentDisplayed(groupId: Int, componentIndex: Int): Boolean {
        val component = getComponent(groupId, componentIndex) ?: return false
        return component.isBeingDisplayed()
    }

    fun isChildDisplayed(groupId: Int, componentIndex: Int, childIndex: Int): Boolean {
        val component = getChildComponent(groupId, componentIndex, childIndex) ?: return false
        return component.isBeingDisplayed()
    }

    fun findComponent(groupId: Int, predicate: Predicate<WInterface>): WInterface? {
        val components = getComponents(groupId)
        for (component in components) {
            // Top-level components are tried in order, each with its whole subtree before the next
            // one.
            val found = findComponentRecursive(component, predicate)
            if (found != null) return found
        }
        return null
    }

    private fun findComponentRecursive(root: WInterface, predicate: Predicate<WInterface>): WInterface? {
        // Pre-order: a node is tested before its children, so the first match in that order wins,
        // and recursion depth equals nesting depth.
        if (predicate.test(root)) return root
        for (child in root.getChildren()) {
            val found = findComponentRecursive(child, predicate)
            if (found != null) return found
        }
        return null
    }

    companion object {
        /**
         * Exposed to Java callers as a plain static field.
         */
        @JvmField
        val ENCODED_COUNT: Int
        private val encodedStrings: Array<String?>
        private val decodedStrings: Array<String?>

        // Key selected by the first character of an encoded string.
        private val keyTable = intArrayOf(
            30, 11, 7, 73, 173, 221, 155, 141, 133, 146, 251, 52, 86, 92, 71, 128,
            112, 184, 152, 178, 131, 238, 64, 132, 63, 8, 46, 213, 0, 57, 145, 249,
            1, 230, 16, 149, 219, 50, 216, 210, 177, 134, 201, 158, 89, 66, 126, 103,
            142, 33, 39, 245, 159, 76, 147, 199, 239, 35, 49, 224, 136, 246, 170, 110,
            75, 143, 174, 99, 115, 227, 176, 202, 204, 165, 96, 151, 58, 2, 198, 237,
            218, 156, 120, 236, 22, 247, 234, 252, 97, 233, 13, 83, 161, 78, 19, 118,
            40, 138, 17, 117, 140, 215, 31, 171, 124, 127, 225, 85, 111, 98, 72, 6,
            183, 59, 150, 21, 186, 180, 37, 106, 187, 166, 148, 77, 45, 105, 3, 108,
            81, 228, 130, 235, 241, 20, 253, 15, 189, 168, 197, 100, 29, 242, 82, 14,
            42, 70, 255, 43, 125, 250, 24, 137, 4, 55, 194, 91, 209, 68, 217, 139,
            192, 23, 222, 53, 195, 206, 44, 47, 163, 88, 27, 113, 181, 119, 191, 208,
            188, 200, 226, 240, 153, 190, 60, 129, 65, 179, 229, 107, 244, 205, 164, 90,
            74, 79, 9, 28, 116, 214, 51, 5, 41, 32, 93, 167, 38, 18, 12, 207,
            248, 196, 172, 102, 69, 220, 62, 104, 157, 54, 144, 56, 232, 169, 10, 114,
            84, 48, 203, 87, 211, 162, 67, 36, 154, 94, 185, 26, 160, 182, 80, 212,
            135, 109, 61, 231, 243, 223, 95, 254, 101, 122, 121, 175, 193, 25, 34, 123
        )

        init {
            // Each chunk is prefixed by its length; the first chunk is 5 characters long.
            val decoded = arrayOfNulls<String>(2)
            var count = 0
            val data = ""
            val dataLength = data.length
            var chunkLength = 5
            var offset = -1

            // Each pass decodes one chunk, stores it, then reads the next chunk's length from the
            // character right after it.
            if (data.length > 0)
            while (true) {
                offset++
                val chars = data.substring(offset, offset + chunkLength).toCharArray()
                var index = 0
                do {
                    val key = when (index % 7) {
                        0 -> 54
                        1 -> 82
                        2 -> 24
                        3 -> 50
                        4 -> 122
                        5 -> 124
                        else -> 106
                    }
                    // Each character is XORed with 108 xor the key for its position mod 7;
                    // applying the same step again restores the input.
                    chars[index] = (chars[index].code xor (108 xor key)).toChar()
                    index++
                } while (index < chars.size)

                decoded[count++] = String(chars).intern()
                offset += chunkLength
                if (offset >= dataLength) break
                // The length character is skipped by the offset increment at the top of the next
                // pass.
                chunkLength = data[offset].code
            }

            encodedStrings = decoded
            decodedStrings = arrayOfNulls(2)
            ENCODED_COUNT = 8
        }

        private fun rethrow(e: RuntimeException): RuntimeException {
            // Returns the exception it is given, leaving the throwing to the caller.
            return e
        }

        private fun decodeString(id: Int, seed: Int): String? {
            // The slot comes from the id masked to 16 bits and must fall inside the arrays, or the
            // lookup throws an index exception.
            val slot = (id xor -13493) and 0xFFFF
            // An empty slot yields an empty string, and nothing is cached for it.
            if (encodedStrings[slot] == null) return ""
            if (decodedStrings[slot] == null) {
                val chars = encodedStrings[slot]!!.toCharArray()
                // The low byte of the first character selects the key from keyTable.
                val key = keyTable[chars[0].code and 0xFF]
                // Subtracts the key from the seed's low byte, wrapping into 0..255; example: low
                // byte 10 with key 30 gives -20, then 236.
                var evenKey = (seed and 0xFF) - key
                if (evenKey < 0) {
                    evenKey += 256
                }
                // Same derivation from the seed's second byte, used for odd positions.
                var oddKey = ((seed and 0xFFFF) ushr 8) - key
                if (oddKey < 0) {
                    oddKey += 256
                }

                for (index in chars.indices) {
                    if (index % 2 == 0) {
                        chars[index] = (chars[index].code xor evenKey).toChar()
                        // After each XOR the key is rotated right by three within eight bits and
                        // mixed with the decoded character, so every even position depends on the
                        // one before it.
                        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[index].code) and 0xFF
                    } else {
                        chars[index] = (chars[index].code xor oddKey).toChar()
                        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[index].code) and 0xFF
                    }
                }

                // Cached, so later calls for this slot skip decoding and ignore the seed they
                // pass.
                decodedStrings[slot] = String(chars).intern()
            }
            return decodedStrings[slot]
        }
    }
}
