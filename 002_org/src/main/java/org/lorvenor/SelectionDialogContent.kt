/*
 * Renders a Compose dialog body that waits for two lists to load, then lets the user pick one
 * entry from each of two dropdowns and reports both picks through onItemSelected when OK is
 * pressed. Content keeps all UI state in remembered holders: two loaded flags, the two lists and
 * the two current picks. Picking in the first dropdown also resets the second pick through
 * updateItemsForOption. The label texts come from decodeString, which reads a string table built
 * in the companion's init and caches each result after first use.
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
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Button
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.DialogWindowScope

/**
 * Because the class is a composable function type, an instance can be passed wherever a dialog
 * expects its content lambda. The modifier is applied to the outer Box, and onItemSelected
 * receives the two picks, either of which may be null.
 */
internal class SelectionDialogContent(
    private val modifier: Modifier,
    private val onItemSelected: (ListItem?, OptionItem?) -> Unit
) : @Composable (DialogWindowScope) -> Unit {

    // The content is a function of the dialog's scope.
    @Composable
    override fun invoke(scope: DialogWindowScope) = Content(scope)

    @Composable
    fun Content(scope: DialogWindowScope) {
        // The flags and lists are created with remember so they survive recomposition. The spinner
        // branch reads the two flags, and the dropdowns read the two lists.
        val optionsLoaded = remember { mutableStateOf(false) }
        val itemsLoaded = remember { mutableStateOf(false) }
        val options = remember { mutableStateListOf<ListItem>() }
        val items = remember { mutableStateListOf<OptionItem?>() }

        // Keyed on Unit, each effect starts once when Content enters the composition and is
        // cancelled when it leaves. The two loaders run as separate coroutines and each is handed
        // the flag and list that the spinner check reads, so either may finish first.
        LaunchedEffect(Unit) {
            SelectionLoader(optionsLoaded, options)
        }

        LaunchedEffect(Unit) {
            ItemLoader(itemsLoaded, items)
        }

        // Both picks start as null, which matches the leading null entry of each dropdown.
        val selectedOption = remember { mutableStateOf<ListItem?>(null) }
        val chosenItem = remember { mutableStateOf<OptionItem?>(null) }

        Box(modifier = modifier.background(Theme.backgroundColor())) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Show a spinner until both lists have finished loading
                if (!optionsLoaded.value || !itemsLoaded.value) {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.CenterHorizontally).padding(20.dp).size(50.dp)
                    )
                } else {
                    Text(
                        text = decodeString(-982, 25934),
                        modifier = Modifier.padding(start = 10.dp, top = 10.dp),
                        color = Color.White,
                        fontSize = 16.sp
                    )

                    // Prepending null gives the list an empty first choice, so the user can clear
                    // the pick. Selection goes through updateItemsForOption rather than a plain
                    // setter so that the second pick follows the first.
                    Dropdown<ListItem>(
                        modifier = Modifier.fillMaxWidth().height(68.dp).padding(10.dp),
                        entries = listOf<ListItem?>(null) + options,
                        selected = getSelectedOption(selectedOption),
                        onSelect = { newSelection ->
                            updateItemsForOption(items, selectedOption, chosenItem, newSelection)
                        },
                        mapToString = { it.optionLabel() },
                        itemSpacing = 16.dp
                    )

                    Text(
                        text = decodeString(-984, 25206),
                        modifier = Modifier.padding(start = 10.dp, top = 10.dp),
                        color = Color.White,
                        fontSize = 16.sp
                    )

                    // This dropdown lists every loaded item, not only those matching the first
                    // pick, and its selection is stored as given.
                    Dropdown<OptionItem>(
                        modifier = Modifier.fillMaxWidth().height(68.dp).padding(10.dp),
                        entries = listOf<OptionItem?>(null) + items,
                        selected = getSelectedItem(chosenItem),
                        onSelect = { newSelection ->
                            setSelectedItem(chosenItem, newSelection)
                        },
                        mapToString = { it.itemLabel() },
                        itemSpacing = 16.dp
                    )

                    // Weighted inside the Column, the spacer takes the leftover height and pushes
                    // the OK button to the bottom.
                    Spacer(modifier = Modifier.fillMaxHeight().weight(1f))

                    // The window is hidden before the callback runs. The values passed are
                    // whatever the two state holders hold at click time, null included.
                    Button(
                        onClick = {
                            scope.window.isVisible = false
                            onItemSelected(
                                getSelectedOption(selectedOption),
                                getSelectedItem(chosenItem)
                            )
                        },
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                            .fillMaxWidth().padding(10.dp),
                        colors = ButtonDefaults.buttonColors(
                            backgroundColor = Theme.buttonColor(),
                            disabledBackgroundColor = Color.Gray
                        ),
                        content = { Text("OK") }
                    )
                }
            }

        }
    }

    /**
     * These getters and setters only read or write value. Because the holders are Compose state, a
     * write recomposes the dropdowns that read them.
     */
    private fun getSelectedOption(s: MutableState<ListItem?>) = s.value

    private fun setSelectedOption(s: MutableState<ListItem?>, i: ListItem?) {
        s.value = i
    }

    private fun getSelectedItem(s: MutableState<OptionItem?>) = s.value

    private fun setSelectedItem(s: MutableState<OptionItem?>, i: OptionItem?) {
        s.value = i
    }

    // Selects the option and picks the first item whose id matches the option's id
    private fun updateItemsForOption(
        items: SnapshotStateList<OptionItem?>,
        selectedOption: MutableState<ListItem?>,
        chosenItem: MutableState<OptionItem?>,
        option: ListItem?
    ) {
        setSelectedOption(selectedOption, option)
        // When the new option is null or has no id, chosenItem is left unchanged. Otherwise it
        // becomes the first item with an equal id, or null when none matches; for example, an
        // option with id 3 and items with ids 2, 3, 3 picks the first item with id 3.
        if (getSelectedOption(selectedOption)?.optionId() != null) {
            setSelectedItem(
                chosenItem,
                items.firstOrNull { it!!.itemId() == getSelectedOption(selectedOption)!!.optionId() }
            )
        }
    }

    private companion object {
        // Encrypted string table, unpacked when the class loads
        private val encryptedStrings: Array<String?>

        // Decrypted strings, filled on first use
        private val decodedStrings: Array<String?>

        /**
         * Builds table entries from packed text. Each chunk is preceded by one char giving its
         * length, except the first chunk, whose length is fixed at 25. Offset starts at -1 so the
         * first increment lands on index 0.
         */
        init {
            val table = arrayOfNulls<String>(16)
            var count = 0
            var blob = ""
            var blobLength = blob.length
            var chunkLength = 25
            var offset = -1
            var key = 93
            var secondBlob = false
            // The loop runs only when the first blob has content. Once a blob is used up, the loop
            // switches to the second blob with a new key and stops after that one.
            if (blob.length > 0)
            while (true) {
                offset++
                val chunk = blob.substring(offset, offset + chunkLength).toCharArray()
                var index = 0
                do {
                    // Each char is XORed with key XOR a mask that cycles every 7 positions, so
                    // char 7 reuses the mask of char 0.
                    val mask = when (index % 7) {
                        0 -> 19
                        1 -> 127
                        2 -> 11
                        3 -> 106
                        4 -> 91
                        5 -> 66
                        else -> 58
                    }
                    chunk[index] = (chunk[index].code xor (key xor mask)).toChar()
                    index++
                } while (index < chunk.size)
                // Interning makes equal strings share one instance. The count advances once per
                // chunk, and the table has room for 16.
                table[count++] = String(chunk).intern()
                offset += chunkLength
                // When text remains, the char at offset holds the next chunk's length, and
                // continue steps past it through the increment at the loop top.
                if (offset < blobLength) {
                    chunkLength = blob[offset].code
                    continue
                }
                if (secondBlob) break
                secondBlob = true
                blob = ""
                blobLength = blob.length
                chunkLength = 25
                offset = -1
                key = 49
            }
            encryptedStrings = table
            // The cache starts empty and is indexed the same way as encryptedStrings.
            decodedStrings = arrayOfNulls(16)
        }

        private fun decodeString(id: Int, seed: Int): String {
            // The id is XORed with a fixed constant and masked to 16 bits to give the table index.
            // An index outside 0 to 15 throws ArrayIndexOutOfBoundsException.
            val index = (id xor 0xfffffc2c.toInt()) and 0xffff
            // A missing table entry yields an empty string and nothing is cached for it, so later
            // calls check the table again.
            if (encryptedStrings[index] == null) return ""
            decodedStrings[index]?.let { return it }

            val chars = encryptedStrings[index]!!.toCharArray()
            // The low byte of the first stored char selects the key from keyFor, so the key
            // depends on the stored text itself.
            val key = keyFor(chars[0].code and 0xff)
            // The seed's low byte starts the even-position key and its second byte starts the odd
            // one. Each is reduced by key and wrapped into 0 to 255; for example, a low byte of 5
            // with key 10 gives -5, then 251.
            var even = (seed and 0xff) - key
            if (even < 0) {
                even += 256
            }
            var odd = ((seed and 0xffff) ushr 8) - key
            if (odd < 0) {
                odd += 256
            }
            for (i in chars.indices) {
                if (i % 2 == 0) {
                    chars[i] = (chars[i].code xor even).toChar()
                    // After each char, the running key is rotated right by 3 within a byte and
                    // mixed with the char just produced, so each output depends on all earlier
                    // ones at the same parity. For example, 0x81 rotates to 0x30 before the XOR.
                    even = (((even ushr 3) or (even shl 5)) xor chars[i].code) and 0xff
                } else {
                    chars[i] = (chars[i].code xor odd).toChar()
                    odd = (((odd ushr 3) or (odd shl 5)) xor chars[i].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            // The result is cached, so later calls with the same id return the stored string
            // whatever seed they pass.
            decodedStrings[index] = decoded
            return decoded
        }

        /**
         * A fixed lookup from a byte value to a byte-sized key. Codes 0 to 254 are listed, and any
         * other value, 255 included, maps to 92.
         */
        private fun keyFor(code: Int): Int = when (code) {
            0 -> 42; 1 -> 111; 2 -> 31; 3 -> 30; 4 -> 56; 5 -> 49; 6 -> 127; 7 -> 191
            8 -> 17; 9 -> 134; 10 -> 60; 11 -> 184; 12 -> 180; 13 -> 25; 14 -> 234; 15 -> 1
            16 -> 66; 17 -> 24; 18 -> 19; 19 -> 4; 20 -> 195; 21 -> 237; 22 -> 210; 23 -> 128
            24 -> 119; 25 -> 7; 26 -> 88; 27 -> 114; 28 -> 91; 29 -> 218; 30 -> 15; 31 -> 100
            32 -> 249; 33 -> 236; 34 -> 6; 35 -> 73; 36 -> 53; 37 -> 99; 38 -> 220; 39 -> 108
            40 -> 64; 41 -> 74; 42 -> 170; 43 -> 29; 44 -> 80; 45 -> 78; 46 -> 194; 47 -> 159
            48 -> 45; 49 -> 104; 50 -> 166; 51 -> 185; 52 -> 204; 53 -> 241; 54 -> 62; 55 -> 175
            56 -> 163; 57 -> 61; 58 -> 52; 59 -> 231; 60 -> 27; 61 -> 198; 62 -> 33; 63 -> 81
            64 -> 2; 65 -> 142; 66 -> 101; 67 -> 0; 68 -> 232; 69 -> 189; 70 -> 8; 71 -> 102
            72 -> 85; 73 -> 200; 74 -> 206; 75 -> 26; 76 -> 240; 77 -> 55; 78 -> 84; 79 -> 89
            80 -> 50; 81 -> 253; 82 -> 239; 83 -> 28; 84 -> 16; 85 -> 72; 86 -> 70; 87 -> 149
            88 -> 192; 89 -> 172; 90 -> 225; 91 -> 171; 92 -> 182; 93 -> 151; 94 -> 229; 95 -> 135
            96 -> 54; 97 -> 129; 98 -> 106; 99 -> 164; 100 -> 246; 101 -> 103; 102 -> 87; 103 -> 59
            104 -> 97; 105 -> 243; 106 -> 44; 107 -> 201; 108 -> 35; 109 -> 254; 110 -> 148; 111 -> 183
            112 -> 57; 113 -> 39; 114 -> 252; 115 -> 112; 116 -> 205; 117 -> 230; 118 -> 138; 119 -> 120
            120 -> 130; 121 -> 76; 122 -> 10; 123 -> 40; 124 -> 38; 125 -> 9; 126 -> 47; 127 -> 224
            128 -> 3; 129 -> 165; 130 -> 20; 131 -> 125; 132 -> 157; 133 -> 51; 134 -> 221; 135 -> 126
            136 -> 22; 137 -> 140; 138 -> 43; 139 -> 115; 140 -> 131; 141 -> 214; 142 -> 11; 143 -> 245
            144 -> 211; 145 -> 32; 146 -> 238; 147 -> 68; 148 -> 41; 149 -> 196; 150 -> 173; 151 -> 95
            152 -> 227; 153 -> 255; 154 -> 169; 155 -> 188; 156 -> 177; 157 -> 228; 158 -> 65; 159 -> 235
            160 -> 12; 161 -> 161; 162 -> 154; 163 -> 58; 164 -> 193; 165 -> 247; 166 -> 186; 167 -> 199
            168 -> 96; 169 -> 110; 170 -> 250; 171 -> 98; 172 -> 147; 173 -> 86; 174 -> 67; 175 -> 117
            176 -> 122; 177 -> 83; 178 -> 136; 179 -> 181; 180 -> 162; 181 -> 153; 182 -> 219; 183 -> 213
            184 -> 190; 185 -> 13; 186 -> 133; 187 -> 82; 188 -> 207; 189 -> 251; 190 -> 208; 191 -> 174
            192 -> 71; 193 -> 145; 194 -> 144; 195 -> 223; 196 -> 139; 197 -> 155; 198 -> 226; 199 -> 63
            200 -> 132; 201 -> 46; 202 -> 124; 203 -> 14; 204 -> 156; 205 -> 94; 206 -> 141; 207 -> 222
            208 -> 197; 209 -> 209; 210 -> 5; 211 -> 23; 212 -> 36; 213 -> 143; 214 -> 77; 215 -> 118
            216 -> 233; 217 -> 123; 218 -> 48; 219 -> 248; 220 -> 160; 221 -> 217; 222 -> 158; 223 -> 107
            224 -> 37; 225 -> 187; 226 -> 202; 227 -> 21; 228 -> 105; 229 -> 167; 230 -> 69; 231 -> 203
            232 -> 152; 233 -> 121; 234 -> 116; 235 -> 212; 236 -> 168; 237 -> 18; 238 -> 216; 239 -> 113
            240 -> 146; 241 -> 215; 242 -> 137; 243 -> 79; 244 -> 244; 245 -> 34; 246 -> 150; 247 -> 75
            248 -> 93; 249 -> 176; 250 -> 242; 251 -> 179; 252 -> 90; 253 -> 178; 254 -> 109
            else -> 92
        }
    }

}
