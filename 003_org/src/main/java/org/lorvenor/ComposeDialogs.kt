/*
 * Shows a fixed-size, centered, non-resizable Compose desktop dialog window. The caller supplies
 * the body, and a single full-width button moves a remembered state from DEFAULT to COMPLETED. The
 * content lambda is re-invoked with a ConfigSource derived from the current seed and the latest
 * DialogContent, so it sees a button press on the next recomposition. The window title comes from
 * decode, which uses chunks split from two blobs when the top-level properties initialize, then
 * unmasks one entry on first request and caches it.
 */
package org.lorvenor

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogWindow
import androidx.compose.ui.window.WindowPosition
import androidx.compose.ui.window.rememberDialogState

/**
 * With the defaults the button is disabled and a close request does nothing; a null label becomes
 * an empty string for both the content and the button text.
 */
@Composable
fun Dialog(
    modifier: Modifier = Modifier,
    seedProvider: SeedProvider,
    enabled: Boolean = false,
    label: String? = null,
    onCloseRequest: () -> Unit = remember { {} },
    content: (source: ConfigSource, current: DialogContent, label: String) -> Unit
) = DialogWindow(
    onCloseRequest = onCloseRequest,
    state = rememberDialogState(
        position = WindowPosition.Aligned(Alignment.Center),
        width = 800.dp,
        height = 500.dp
    ),
    title = decode(17077, -2413),
    resizable = false
) {
    val seed by seedProvider.current.collectAsState()
    // Keyed on seed, so config runs again only when the collected seed changes, not on every
    // recomposition.
    val source = remember(seed) { seedProvider.config(seed) }
    // The unkeyed remember keeps this state for the life of the dialog content, and nothing here
    // sets it back to DEFAULT after a press.
    var current by remember { mutableStateOf(DialogContent.DEFAULT) }
    Column(modifier) {
        content(source, current, label.orEmpty())
        Button(
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            onClick = { current = DialogContent.COMPLETED }
        ) {
            Text(label.orEmpty())
        }
    }
}

// Per-character XOR mask applied to every chunk of the string blobs.
private val CHUNK_MASK = intArrayOf(73, 81, 126, 20, 68, 102, 121)

// Substitution table mapping the first character of an encoded string to its key offset.
private val KEY_TABLE = intArrayOf(
    113, 0, 120, 117, 133, 194, 242, 144, 23, 131, 46, 77, 121, 244, 139, 89,
    225, 168, 246, 107, 140, 213, 40, 211, 198, 1, 199, 209, 22, 72, 9, 249,
    212, 149, 227, 219, 44, 155, 148, 111, 231, 93, 172, 241, 235, 16, 177, 218,
    17, 248, 193, 214, 18, 237, 238, 74, 127, 38, 232, 52, 167, 29, 103, 15,
    116, 162, 37, 100, 233, 136, 83, 142, 19, 65, 13, 8, 92, 105, 75, 201,
    222, 58, 104, 2, 247, 26, 122, 152, 14, 10, 185, 190, 189, 118, 252, 216,
    112, 187, 32, 192, 169, 98, 154, 163, 161, 188, 184, 60, 207, 254, 145, 183,
    6, 224, 7, 47, 79, 197, 132, 146, 129, 78, 12, 115, 126, 208, 61, 223,
    158, 80, 170, 255, 90, 109, 49, 130, 101, 228, 55, 81, 106, 5, 56, 138,
    205, 34, 240, 110, 135, 221, 88, 202, 69, 195, 96, 4, 108, 151, 62, 36,
    253, 50, 24, 73, 239, 186, 143, 94, 245, 206, 243, 150, 71, 153, 35, 70,
    114, 173, 33, 123, 191, 91, 64, 217, 175, 42, 99, 220, 20, 68, 31, 229,
    51, 156, 27, 215, 157, 159, 45, 67, 59, 57, 250, 134, 147, 230, 102, 54,
    179, 124, 251, 86, 226, 85, 3, 84, 196, 165, 180, 125, 200, 166, 204, 141,
    53, 176, 11, 171, 21, 181, 63, 234, 82, 210, 174, 97, 48, 164, 95, 182,
    43, 203, 25, 137, 178, 41, 119, 128, 87, 66, 160, 236, 39, 30, 28, 76
)

// Two blobs of length-prefixed chunks; the first chunk length of each blob is fixed,
// every following chunk is preceded by a character holding its length.
private val encodedStrings: Array<String?> = run {
    // Has room for five chunks across both blobs; a sixth chunk would overflow the array.
    val result = arrayOfNulls<String>(5)
    var count = 0
    val blobs = arrayOf("", "")
    val firstLengths = intArrayOf(10, 11)
    val seeds = intArrayOf(81, 44)
    for (part in blobs.indices) {
        val blob = blobs[part]
        var chunkLength = firstLengths[part]
        var pos = 0
        // A zero-length blob adds no entries, so its slots stay null.
        if (blob.length > 0)
        while (true) {
            val chars = blob.substring(pos, pos + chunkLength).toCharArray()
            for (index in chars.indices) {
                // The mask index restarts at 0 for each chunk and wraps every seven characters;
                // for example, index 9 uses CHUNK_MASK[2] = 126, xored with that blob's seed.
                chars[index] = (chars[index].code xor (seeds[part] xor CHUNK_MASK[index % 7])).toChar()
            }
            result[count++] = String(chars).intern()
            pos += chunkLength
            if (pos >= blob.length) break
            // The next length is the raw, unmasked code of the character at pos, and that
            // character is skipped before the chunk is read.
            chunkLength = blob[pos].code
            pos++
        }
    }
    result
}
private val decodedCache = Array<String?>(5) { null }

// Decodes the string at the given index lazily, using a two-lane rolling XOR key.
private fun decode(i: Int, j: Int): String {
    // The index is recovered by XOR with 17076 and cut to 16 bits; any result of 5 or more throws
    // an index exception.
    @Suppress("NAME_SHADOWING") val i = (i xor 17076) and 0xffff
    if (encodedStrings[i] == null) return ""
    if (decodedCache[i] == null) {
        val cipherChars = encodedStrings[i]!!.toCharArray()
        fun keyByte(c: Int): Int {
            return 255 and cipherChars[c].toInt()
        }
        val k0 = KEY_TABLE[keyByte(0)]
        var k1 = 255 and j
        var k2 = (j and 0xffff) ushr 8
        // Subtracts k0 modulo 256 from each lane; for example, k2 = 10 and k0 = 20 give 10 - 20 +
        // 256 = 246.
        k2 = k2 - k0 + if (k2 < k0) 256 else 0
        k1 = k1 - k0 + if (k1 < k0) 256 else 0
        var l = 0
        while (l < cipherChars.size) {
            // Even positions use lane k1 and odd positions use k2. Each lane is then rotated right
            // by three bits within a byte (1 becomes 32) and xored with the character just
            // decoded, because keyByte reads the array after it was overwritten.
            if (l % 2 == 0) {
                cipherChars[l] = cipherChars[l].toInt().xor(k1).toChar()
                k1 = 255 and ((k1 ushr 3 or (k1 shl 5)) xor keyByte(l))
            } else {
                cipherChars[l] = cipherChars[l].toInt().xor(k2).toChar()
                k2 = 255 and ((k2 ushr 3 or (k2 shl 5)) xor keyByte(l))
            }
            ++l
        }
        decodedCache[i] = String(cipherChars).intern()
    }
    return decodedCache[i]!!
}
