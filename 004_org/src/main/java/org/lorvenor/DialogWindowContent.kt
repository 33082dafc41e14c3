/*
 * Shows a dialog with two dropdowns filled from lists loaded on the IO dispatcher, and on OK hides
 * the window and hands both picks to the content callback. renderContent keeps the loaded lists,
 * two load flags and the two current picks in remembered Compose state, and shows a spinner until
 * both loads finish. Picking an entry in the first dropdown also moves the second dropdown's pick
 * to the first choice whose optionId equals that entry's id. Heading strings come from
 * decodeString, which reads a table built once in the companion's init block and caches each
 * result.
 */
package org.lorvenor

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindowScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * content is called once per OK press with the current picks; either may be null, because each
 * dropdown offers a null entry.
 */
internal class DialogWindowContent(private val modifier: Modifier, private val content: (ListItem?, OptionItem?) -> Unit) {

    /**
     * Must run in a DialogWindowScope because the OK handler reaches window to hide it.
     */
    @Composable
    fun DialogWindowScope.renderContent() {
        // Two flags because the loads run in separate effects and may finish in either order.
        val optionsLoaded = remember { mutableStateOf(false) }
        val choicesLoaded = remember { mutableStateOf(false) }
        // State lists, so adding loaded items recomposes the dropdowns; the nullable element type
        // matches the null entry put in front of each list.
        val cachedOptionList = remember { mutableStateListOf<ListItem?>() }
        val cachedChoiceList = remember { mutableStateListOf<OptionItem?>() }
        // Keyed on Unit, so each load runs once when this content enters composition and is
        // cancelled if it leaves first.
        LaunchedEffect(Unit) {
            cachedOptionList.addAll(loadOptions())
            optionsLoaded.value = true
        }
        LaunchedEffect(Unit) {
            cachedChoiceList.addAll(loadChoices())
            choicesLoaded.value = true
        }
        // Current picks; null means the leading empty entry is selected, which is also the
        // starting state.
        val cachedSelection = remember { mutableStateOf<ListItem?>(null) }
        val cachedChoice = remember { mutableStateOf<OptionItem?>(null) }
        Box(
            modifier = modifier.background(Theme.backgroundColor()),
            contentAlignment = Alignment.TopStart,
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Both flags must be true; with only one list loaded the dropdowns stay hidden.
                if (!optionsLoaded.value || !choicesLoaded.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.CenterHorizontally).padding(Dp(20f)).size(Dp(50f))
                    )
                } else {
                    Text(
                        text = decodeString(15282, -29954),
                        modifier = Modifier.padding(start = Dp(10f), top = Dp(10f)),
                        color = Color.White,
                        fontSize = 16.sp
                    )
                    // A null is put first so no option can be picked; three loaded options give
                    // four entries.
                    DropdownSelector(
                        Modifier.fillMaxWidth().height(Dp(68f)).padding(Dp(10f)),
                        listOf(null) + cachedOptionList,
                        cachedSelection.value,
                        { option ->
                            cachedSelection.value = option
                            // Only a pick with a non-null id changes the second pick, and
                            // firstOrNull sets it to null when no choice matches; picking the null
                            // entry leaves the second pick unchanged.
                            if (cachedSelection.value?.id != null) {
                                // pick the choice that belongs to the newly selected option
                                cachedChoice.value = cachedChoiceList.firstOrNull { it!!.optionId == cachedSelection.value!!.id }
                            }
                        },
                        { optionLabel(it) },
                        padding = Dp(16f)
                    )
                    Text(
                        text = decodeString(15286, 6464),
                        modifier = Modifier.padding(start = Dp(10f), top = Dp(10f)),
                        color = Color.White,
                        fontSize = 16.sp
                    )
                    // Lists every loaded choice, not only those matching the first pick.
                    DropdownSelector(
                        Modifier.fillMaxWidth().height(Dp(68f)).padding(Dp(10f)),
                        listOf(null) + cachedChoiceList,
                        cachedChoice.value,
                        { cachedChoice.value = it },
                        { choiceLabel(it) },
                        padding = Dp(16f)
                    )

                    // Weight 1 takes the leftover column height, which pushes the button to the
                    // bottom.
                    Spacer(Modifier.fillMaxHeight().weight(1f))

                    // The window is hidden first, then the callback gets the picks as they stand
                    // at click time.
                    Button(
                        onClick = {
                            window.isVisible = false
                            content(cachedSelection.value, cachedChoice.value)
                        },
                        modifier = Modifier.align(Alignment.CenterHorizontally).fillMaxWidth().padding(Dp(10f)),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Theme.buttonColor(),
                            disabledBackgroundColor = Color.Gray
                        )
                    ) {
                        Text("OK")
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Char j of each chunk is mixed with chunkKeys[j % 7].
         */
        private val chunkKeys = intArrayOf(55, 37, 114, 90, 82, 20, 95)
        /**
         * Set only in init; a null slot makes decodeString return an empty string.
         */
        private val encryptedStrings: Array<String?>
        /**
         * Per-slot cache of decoded results, the same 16 slots as the table.
         */
        private val decryptedStrings = arrayOfNulls<String>(16)
        /**
         * Indexed by the low byte of a stored string's first char; a byte at or past the table
         * size uses 0x6c instead.
         */
        private val opcodeTable = intArrayOf(
            0xf4, 0xfa, 0x2f, 0xdf, 0x7b, 0x5e, 0x0b, 0x82, 0x7d, 0xdc, 0xc0, 0xb6, 0x3b, 0x67,
            0x9e, 0x76, 0x1a, 0xf0, 0xfd, 0x4c, 0xd2, 0x9a, 0x1d, 0x60, 0x86, 0x0d, 0x78, 0xa1,
            0xa8, 0x54, 0xc2, 0x2b, 0xc8, 0x49, 0xb2, 0x1c, 0x89, 0x8b, 0xcc, 0x70, 0xdd, 0x7a,
            0x27, 0x4e, 0x1b, 0x5f, 0x2c, 0xd1, 0xfe, 0xce, 0x7e, 0x46, 0xff, 0x6b, 0xcb, 0x16,
            0x9c, 0xd7, 0xb9, 0xd3, 0xf7, 0xe4, 0xe3, 0xc9, 0xf1, 0x85, 0x72, 0x6e, 0x4b, 0x4f,
            0xee, 0xc7, 0x02, 0x47, 0x95, 0x77, 0xeb, 0x30, 0xe1, 0xea, 0x37, 0xef, 0x0c, 0x26,
            0x61, 0xe7, 0x05, 0x4d, 0xe9, 0x01, 0x2d, 0xb5, 0xa0, 0xca, 0x57, 0xfc, 0xb0, 0xf9,
            0x40, 0x88, 0x58, 0xa2, 0xec, 0x5c, 0x44, 0x7f, 0xb1, 0xf8, 0x25, 0x55, 0xbc, 0x53,
            0x5b, 0x8c, 0x80, 0x3f, 0xa4, 0x71, 0x9f, 0xde, 0x8e, 0x5d, 0x33, 0xaf, 0x2a, 0x6d,
            0xf5, 0x75, 0x42, 0x0a, 0xc3, 0x9d, 0xed, 0x03, 0x64, 0xd5, 0x17, 0x81, 0x5a, 0x34,
            0x3e, 0xbb, 0x8f, 0x97, 0xe8, 0x0e, 0x83, 0x06, 0x15, 0x7c, 0x51, 0xe6, 0xfb, 0x41,
            0xcf, 0x08, 0xbf, 0x62, 0xa6, 0x0f, 0x94, 0xbe, 0xf3, 0x3a, 0xf2, 0xcd, 0xaa, 0xb7,
            0xe0, 0x11, 0x18, 0x13, 0xc1, 0x35, 0xac, 0x3c, 0x00, 0x8a, 0x4a, 0x39, 0xd9, 0x38,
            0xc4, 0xf6, 0x6a, 0x96, 0x04, 0x8d, 0xd4, 0xbd, 0x2e, 0xe2, 0x43, 0x99, 0x10, 0x93,
            0xba, 0x07, 0x92, 0xd0, 0x73, 0x98, 0x90, 0x69, 0xa3, 0xe5, 0xc6, 0x74, 0x19, 0xc5,
            0x29, 0xa9, 0x56, 0x45, 0xdb, 0x31, 0x20, 0x32, 0x14, 0x28, 0x22, 0x1f, 0x68, 0xd6,
            0xda, 0xa5, 0x12, 0x6f, 0xb8, 0xab, 0x48, 0x36, 0xae, 0x63, 0x91, 0x1e, 0x09, 0x59,
            0x23, 0x50, 0x79, 0x52, 0xb3, 0x65, 0x21, 0xb4, 0xd8, 0x24, 0x3d, 0x66, 0x84, 0x87,
            0x9b, 0xad, 0xa7
        )

        /**
         * Runs once when the companion is first used, so the table is ready before any
         * decodeString call.
         */
        init {
            val table = arrayOfNulls<String>(16)
            var count = 0
            // Each blob is a run of length-prefixed chunks; the first chunk's length and the blob key are fixed.
            for ((blob, firstLength, blobKey) in listOf(Triple("", 18, 87), Triple("", 51, 22))) {
                // Starts at -1 because the loop steps forward before reading, so the first chunk
                // starts at 0 with no length char in front.
                var pos = -1
                var length = firstLength
                if (blob.length > 0)
                while (true) {
                    // Steps past the length char read at the end of the previous pass.
                    pos++
                    val chars = blob.substring(pos, pos + length).toCharArray()
                    var j = 0
                    do {
                        // The mask is blobKey xor chunkKeys[j % 7]; with blobKey 87 and j = 0 it
                        // is 87 xor 55 = 96.
                        chars[j] = (chars[j].toInt() xor (blobKey xor chunkKeys[j % 7])).toChar()
                        j++
                    } while (j < chars.size)
                    // count runs across both blobs, so the second blob's chunks follow the first's
                    // in the table.
                    table[count++] = String(chars).intern()
                    pos += length
                    // A chunk reaching the blob end stops that blob; otherwise the char at pos
                    // gives the next chunk's length.
                    if (pos >= blob.length) break
                    length = blob[pos].toInt()
                }
            }
            encryptedStrings = table
        }

        private fun decodeString(encoded: Int, keyVal: Int): String {
            // The slot is the low 16 bits of encoded xor 0x3bbf.
            val idx = (encoded xor 0x3bbf) and 0xffff
            if (encryptedStrings[idx] == null) return ""
            // Decoded once per slot; later calls return the cached string whatever keyVal they
            // pass.
            if (decryptedStrings[idx] == null) {
                val raw = encryptedStrings[idx]!!.toCharArray()
                val base = if ((raw[0].toInt() and 0xff) < opcodeTable.size) opcodeTable[raw[0].toInt() and 0xff] else 0x6c
                // Both running keys are a byte of keyVal minus base, wrapped into 0..255; keyVal
                // 0x0310 with base 0x20 gives k1 = 0x10 - 0x20 + 256 = 0xF0 and k2 = 0x03 - 0x20 +
                // 256 = 0xE3.
                var k1 = ((keyVal and 0xff) - base).let { if (it < 0) it + 256 else it }
                var k2 = (((keyVal and 0xffff) ushr 8) - base).let { if (it < 0) it + 256 else it }
                // Even positions use k1 and odd ones k2; after each char its key is rotated right
                // by 3 within a byte and xored with the decoded char, so each output depends on
                // earlier ones of the same parity.
                for (i in raw.indices) {
                    val r = raw[i]
                    if (i % 2 == 0) {
                        raw[i] = (r.toInt() xor k1).toChar()
                        k1 = (((k1 ushr 3) or (k1 shl 5)) xor raw[i].toInt()) and 0xff
                    } else {
                        raw[i] = (r.toInt() xor k2).toChar()
                        k2 = (((k2 ushr 3) or (k2 shl 5)) xor raw[i].toInt()) and 0xff
                    }
                }
                decryptedStrings[idx] = String(raw).intern()
            }
            return decryptedStrings[idx]!!
        }
    }

}

// What 004's dialog reads: an option's id, the option a choice belongs to, the lists and their labels.
private val ListItem.id: Int? get() = optionId()
/**
 * The first dropdown's handler compares this with ListItem.id to pick the matching choice.
 */
private val OptionItem.optionId: Int? get() = itemId()

/**
 * Both reads of StateHolder run on Dispatchers.IO; the results come back to the effect's own
 * context, where they are added to the state lists.
 */
private suspend fun loadOptions(): List<ListItem> = withContext(Dispatchers.IO) { StateHolder.listItems() }
private suspend fun loadChoices(): List<OptionItem> = withContext(Dispatchers.IO) { StateHolder.optionItems() }

/**
 * Take nullable items because each dropdown's list starts with null, and the null entry is
 * labelled through the same calls.
 */
private fun optionLabel(option: ListItem?): String = option.optionLabel()
private fun choiceLabel(choice: OptionItem?): String = choice.itemLabel()

/**
 * Passes every argument to Dropdown unchanged and in the same order.
 */
@Composable
private fun <T> DropdownSelector(
    modifier: Modifier, items: List<T?>, selected: T?, onSelect: (T?) -> Unit, label: (T?) -> String, padding: Dp,
) = Dropdown(modifier, items, selected, onSelect, label, padding)
