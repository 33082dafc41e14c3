/*
 * Shows a Compose screen with a digit-only input, a computed result, a Clear button and a
 * scrolling list of rows, and keeps a private string table that is decoded on demand. Content uses
 * remember so its list, worker thread and text states survive recomposition. The worker gets the
 * same list that the LazyColumn shows and that Clear empties. Typed digits go to model.calculate,
 * and the result is shown after a decoded prefix. The table is built once at file load, when
 * loadStrings calls unpack for each packed block, and decode turns one entry into text from a seed
 * and caches it.
 */
package org.lorvenor

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * Everything the screen computes comes from the Calculator: the worker thread, its source and the
 * result text for each number.
 */
class SearchScreen(private val model: Calculator) {

    @OptIn(ExperimentalFoundationApi::class)
    @Composable

    fun Content(values: PaddingValues) {

        // The list starts with one entry, an empty array, which shows as a blank row until Clear
        // removes it.
        val rowList: SnapshotStateList<Array<String>> = remember { mutableStateListOf(arrayOf<String>()) }
        // The list is passed to the worker, so it is the one object shared between the background
        // thread and the UI.
        val thread: Thread = remember { model.createWorker(model.source(), rowList) }

        // Recomposition reruns this body, and starting a Thread twice throws
        // IllegalThreadStateException, so the thread is started only while it is still NEW.
        if (thread.state == Thread.State.NEW) {
            thread.start()
        }

        val numberInput:MutableState<String> = remember { mutableStateOf("")}
        val resultText:MutableState<String> = remember { mutableStateOf("")}


        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceAround, verticalAlignment = Alignment.CenterVertically) {
                TextField(
                    value = numberInput.value,
                    onValueChange = { newValue ->
                        numberInput.value = newValue
                            .filter { it.isDigit() }
                        if (numberInput.value.isNotBlank()) {
                            // toIntOrNull gives null when the digits overflow Int, for example
                            // eleven nines, and the previous result text then stays unchanged.
                            numberInput.value.toIntOrNull()?.let { number ->
                                resultText.value = model.calculate(number)
                            }
                        }
                    },
                    label = { Text(text = "Burada Sayı Giriniz..", color = Color.Unspecified) },
                    colors = TextFieldDefaults.textFieldColors(textColor = Color.White, focusedIndicatorColor = accentColor(), focusedLabelColor = accentColor(), cursorColor = accentColor())
                )
                // A blank input hides the result, which covers the case where the last edit
                // removed every digit and resultText still holds an old value.
                if (numberInput.value.isBlank().not()) {
                    // Entry 18 of the table is used here, because (27394 xor 0x6b10) and 0xffff
                    // gives 0x0012.
                    Text(
                        decode(27394, -7885) + resultText.value,
                        color = Color.White
                    )
                }
                // Clearing the shared list removes every row, including the initial empty one,
                // while the worker thread keeps running.
                TextButton(
                    onClick = {
                        rowList.clear()
                    },
                    colors = ButtonDefaults.textButtonColors(
                        backgroundColor = accentColor(),
                    )
                )
                {
                    Text("Clear")
                }
            }
            // An empty stickyHeader is the reason for the ExperimentalFoundationApi opt-in, and
            // each row is its array joined with single spaces.
            LazyColumn(Modifier.fillMaxWidth(), content = {
            stickyHeader {}
            items(rowList.size,itemContent = { index ->
                Text(text = rowList[index].joinToString(" "), color = Color.White)
            }) }
            )
        }
    }
}

// Encoded string table: each packed block starts with a chunk of the given length,
// every further chunk is preceded by one char holding its length.
private val encodedStrings: Array<String> = loadStrings()
/**
 * Cache slots line up one to one with the 19 table slots. A slot stays null until decode fills it.
 */
private val decodedStrings = arrayOfNulls<String>(19)

@Suppress("UNCHECKED_CAST")
private fun loadStrings(): Array<String> {
    val strings = arrayOfNulls<String>(19)
    var count = 0
    // The count returned by the first block is the start for the second, so the blocks fill
    // consecutive slots.
    count = unpack("", 13, 61, strings, count)
    unpack("", 8, 59, strings, count)
    return strings as Array<String>
}

/**
 * Walks data chunk by chunk and writes each unmasked chunk into out from start onward. It returns
 * the next free slot index.
 */
private fun unpack(data: String, firstLength: Int, base: Int, out: Array<String?>, start: Int): Int {
    var count = start
    var length = firstLength
    var pos = 0
    if (data.length > 0)
    while (true) {
        val chars = data.substring(pos, pos + length).toCharArray()
        var j = 0
        do {
            // The mask cycles through seven constants by position within the chunk, and each is
            // combined with base before the XOR.
            val key = when (j % 7) { 0 -> 95; 1 -> 74; 2 -> 8; 3 -> 108; 4 -> 83; 5 -> 12; else -> 22 }
            chars[j] = (chars[j].code xor (base xor key)).toChar()
            j++
        } while (j < chars.size)
        // The strings are interned, so equal entries share one instance.
        out[count++] = String(chars).intern()
        pos += length
        if (pos >= data.length) {
            return count
        }
        // After the first chunk, one char holds the next chunk's length, and pos then moves past
        // it to the chunk's first char.
        length = data[pos].code
        pos++
    }
    return count
}

// Decodes an entry of the string table once and caches it
private fun decode(id: Int, seed: Int): String {
    // The low 16 bits of id, XORed with 0x6b10, give the table index. The worked value for the
    // call above is 18.
    val index = (id xor 0x6b10) and 0xffff
    if (encodedStrings[index] == null) return ""
    val cached = decodedStrings[index]
    if (cached != null) {
        return cached
    }
    val chars = encodedStrings[index].toCharArray()
    // The first char's low byte selects the offset, and the offset lowers both starting keys.
    val offset = seedOffset(chars[0].code and 0xff)
    // The even-position key is the seed's low byte minus the offset, wrapped into 0..255. For seed
    // -7885 the low byte is 51.
    var even = (seed and 0xff) - offset
    if (even < 0) {
        even += 256
    }
    // The odd-position key comes from bits 8 to 15 of the seed, 225 for -7885, and is wrapped the
    // same way.
    var odd = ((seed and 0xffff) ushr 8) - offset
    if (odd < 0) {
        odd += 256
    }
    for (j in chars.indices) {
        if (j % 2 == 0) {
            chars[j] = (chars[j].code xor even).toChar()
            // The key is rotated right by 3 within 8 bits and XORed with the char just produced.
            // Each output therefore depends on all earlier chars at the same parity.
            even = (((even ushr 3) or (even shl 5)) xor chars[j].code) and 0xff
        } else {
            chars[j] = (chars[j].code xor odd).toChar()
            odd = (((odd ushr 3) or (odd shl 5)) xor chars[j].code) and 0xff
        }
    }
    // Caching means each entry is decoded only once, and later calls return the stored string
    // whatever seed they pass.
    val decoded = String(chars).intern()
    decodedStrings[index] = decoded
    return decoded
}

/**
 * A fixed lookup from a byte to an offset in 0..255. Input 255 falls to the else branch, as would
 * any value outside 0..254.
 */
private fun seedOffset(value: Int): Int = when (value) {
    0 -> 244; 1 -> 191; 2 -> 128; 3 -> 37; 4 -> 162; 5 -> 178; 6 -> 174; 7 -> 147; 8 -> 113; 9 -> 216
    10 -> 184; 11 -> 64; 12 -> 46; 13 -> 176; 14 -> 104; 15 -> 56; 16 -> 43; 17 -> 187; 18 -> 143; 19 -> 132
    20 -> 60; 21 -> 116; 22 -> 68; 23 -> 150; 24 -> 227; 25 -> 32; 26 -> 72; 27 -> 134; 28 -> 41; 29 -> 251
    30 -> 59; 31 -> 173; 32 -> 144; 33 -> 185; 34 -> 48; 35 -> 203; 36 -> 214; 37 -> 137; 38 -> 158; 39 -> 40
    40 -> 124; 41 -> 220; 42 -> 222; 43 -> 107; 44 -> 74; 45 -> 211; 46 -> 102; 47 -> 175; 48 -> 45; 49 -> 205
    50 -> 20; 51 -> 27; 52 -> 197; 53 -> 232; 54 -> 240; 55 -> 57; 56 -> 58; 57 -> 76; 58 -> 63; 59 -> 90
    60 -> 65; 61 -> 84; 62 -> 105; 63 -> 230; 64 -> 160; 65 -> 29; 66 -> 201; 67 -> 163; 68 -> 249; 69 -> 1
    70 -> 114; 71 -> 126; 72 -> 25; 73 -> 73; 74 -> 239; 75 -> 236; 76 -> 77; 77 -> 153; 78 -> 210; 79 -> 254
    80 -> 15; 81 -> 35; 82 -> 42; 83 -> 14; 84 -> 101; 85 -> 229; 86 -> 165; 87 -> 81; 88 -> 248; 89 -> 3
    90 -> 177; 91 -> 61; 92 -> 155; 93 -> 13; 94 -> 145; 95 -> 53; 96 -> 199; 97 -> 209; 98 -> 117; 99 -> 213
    100 -> 62; 101 -> 106; 102 -> 108; 103 -> 24; 104 -> 188; 105 -> 44; 106 -> 2; 107 -> 235; 108 -> 95; 109 -> 50
    110 -> 219; 111 -> 198; 112 -> 169; 113 -> 127; 114 -> 70; 115 -> 152; 116 -> 23; 117 -> 164; 118 -> 69; 119 -> 204
    120 -> 238; 121 -> 47; 122 -> 194; 123 -> 78; 124 -> 9; 125 -> 189; 126 -> 80; 127 -> 4; 128 -> 168; 129 -> 49
    130 -> 206; 131 -> 136; 132 -> 141; 133 -> 119; 134 -> 182; 135 -> 10; 136 -> 123; 137 -> 0; 138 -> 89; 139 -> 233
    140 -> 120; 141 -> 139; 142 -> 26; 143 -> 217; 144 -> 39; 145 -> 130; 146 -> 166; 147 -> 234; 148 -> 11; 149 -> 196
    150 -> 242; 151 -> 17; 152 -> 212; 153 -> 91; 154 -> 225; 155 -> 22; 156 -> 34; 157 -> 6; 158 -> 167; 159 -> 33
    160 -> 221; 161 -> 98; 162 -> 179; 163 -> 87; 164 -> 218; 165 -> 125; 166 -> 88; 167 -> 228; 168 -> 202; 169 -> 151
    170 -> 55; 171 -> 253; 172 -> 193; 173 -> 208; 174 -> 82; 175 -> 115; 176 -> 85; 177 -> 243; 178 -> 241; 179 -> 146
    180 -> 54; 181 -> 93; 182 -> 250; 183 -> 215; 184 -> 30; 185 -> 36; 186 -> 18; 187 -> 231; 188 -> 224; 189 -> 161
    190 -> 246; 191 -> 52; 192 -> 21; 193 -> 183; 194 -> 51; 195 -> 112; 196 -> 207; 197 -> 148; 198 -> 226; 199 -> 140
    200 -> 200; 201 -> 190; 202 -> 135; 203 -> 16; 204 -> 96; 205 -> 86; 206 -> 75; 207 -> 28; 208 -> 170; 209 -> 129
    210 -> 159; 211 -> 122; 212 -> 154; 213 -> 255; 214 -> 156; 215 -> 180; 216 -> 92; 217 -> 245; 218 -> 5; 219 -> 99
    220 -> 66; 221 -> 252; 222 -> 142; 223 -> 237; 224 -> 12; 225 -> 223; 226 -> 118; 227 -> 94; 228 -> 79; 229 -> 172
    230 -> 67; 231 -> 149; 232 -> 31; 233 -> 133; 234 -> 71; 235 -> 8; 236 -> 195; 237 -> 186; 238 -> 38; 239 -> 110
    240 -> 138; 241 -> 111; 242 -> 121; 243 -> 192; 244 -> 247; 245 -> 7; 246 -> 109; 247 -> 100; 248 -> 97; 249 -> 103
    250 -> 83; 251 -> 157; 252 -> 181; 253 -> 19; 254 -> 131
    else -> 171
}
